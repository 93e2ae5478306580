/*
 * Turns a photo file into a smaller JPEG in the app cache in three steps. First a cheap
 * power-of-two subsample is applied while decoding. Then the bitmap is scaled exactly down to the
 * 1024 px limit. Last, it is compressed at quality 80 into a new temp file whose name starts with
 * review_.
 */
package cz.mivovik.campcz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper {

    private static final String TAG = "ImageHelper";
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /**
     * Writes a JPEG copy of the photo, its longest side at most 1024 px, into the app's cache
     * folder "photos". Returns the copy, or null when the photo can't be read or written.
     */
    public static File saveScaledPhotoToFile(Context context, File photo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        // With inJustDecodeBounds set, only the size is read and no pixels are allocated. An
        // unreadable file leaves both sizes at -1, so the loop below does nothing and the full
        // decode then returns null.
        int longest = Math.max(options.outWidth, options.outHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved result still reaches 1024, so the decoded long
        // side never falls below 1024. For example, a 4000 px side stops at 2 because 4000/4 =
        // 1000, so it decodes at 2000 px.
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
        if (bitmap == null) {
            Log.e(TAG, "Can't decode " + photo);
            return null;
        }

        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Exact scale down to the limit: a 4000×3000 photo decoded at 2000×1500 gets scale 0.512
        // and becomes 1024×768. A bitmap already at or under 1024 is kept as decoded.
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The original is recycled only when a different bitmap came back, so the bitmap kept
            // is never one already recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        File dir = new File(context.getCacheDir(), "photos");
        // The mkdirs result is ignored; if the folder can't be made, createTempFile throws and the
        // method returns null.
        dir.mkdirs();
        try {
            File file = File.createTempFile("review_", ".jpg", dir);
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Can't save scaled photo: " + e.getMessage());
            return null;
        } finally {
            // Runs both after the JPEG is written and after a failed write, freeing the pixels in
            // either case; the file returned no longer depends on the bitmap.
            bitmap.recycle();
        }
    }
}
