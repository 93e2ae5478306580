// Stand-in for the EasyImage library: what EasyImage.handleActivityResult reports to. Only
// onImagePicked must be implemented.
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
