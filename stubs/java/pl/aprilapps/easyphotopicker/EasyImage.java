// Stand-in for the EasyImage library: opens the system picker for an image and, when its result
// comes back, copies the picked content into a file in the app's cache and hands that file over.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EasyImage {

    public enum ImageSource {
        GALLERY
    }

    private static final int REQUEST_PICK_PICTURE_FROM_GALLERY = 0x3d10;

    /** The caller's type of the last openGallery, handed back with its result. */
    private static int lastType;

    private EasyImage() {
    }

    public static void openGallery(Fragment fragment, int type) {
        lastType = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_PICK_PICTURE_FROM_GALLERY);
    }

    /** Does nothing for results of other requests. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callbacks) {
        if (requestCode != REQUEST_PICK_PICTURE_FROM_GALLERY) return;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.GALLERY, lastType);
            return;
        }
        File file;
        try {
            file = copyToCache(activity, data != null ? data.getData() : null);
        } catch (IOException | SecurityException e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, lastType);
            return;
        }
        callbacks.onImagePicked(file, ImageSource.GALLERY, lastType);
    }

    private static File copyToCache(Activity activity, Uri uri) throws IOException {
        if (uri == null) throw new FileNotFoundException("No picture was picked");
        ContentResolver resolver = activity.getContentResolver();
        File dir = new File(activity.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File file = File.createTempFile("picked_", ".jpg", dir);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new FileNotFoundException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
