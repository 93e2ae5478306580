/*
 * Fills a container with one inflated view per photo, each with its own delete button, and loads
 * the images asynchronously with Picasso, either from the review photo URL or from a local file.
 */
package cz.mivovik.campcz.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.model.Photo;
import cz.mivovik.campcz.ws.CampRestClient;

import java.util.List;

public class PhotoHelper {

    /**
     * Load photos
     */
    public static void loadPhotos(LinearLayout layoutPhotos, int campId, List<Photo> photos, Integer reviewId, View.OnClickListener deleteClickHandler, Activity activity) {
        final String SIZE_173x173 = "173x173x75x1";

        // An empty or null list only hides the container; any child views already in it are left
        // in place.
        if(photos == null || photos.size() == 0) {
            layoutPhotos.setVisibility(View.GONE);

        } else {
            layoutPhotos.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from appending duplicate photo views.
            layoutPhotos.removeAllViews();

            for(int i = 0; i < photos.size(); i ++) {
                Photo photo = photos.get(i);

                View photoView = activity.getLayoutInflater().inflate(R.layout.single_review_photo, layoutPhotos, false);

                ImageView currentPhoto = photoView.findViewById(R.id.reviewPhoto);
                // The list index is stored as the tag on both the image and the button, so the one
                // shared delete handler can tell which photo was clicked.
                currentPhoto.setTag(i);

                ImageButton deletePhoto = photoView.findViewById(R.id.deletePhotoButton);
                deletePhoto.setTag(i);
                deletePhoto.setOnClickListener(deleteClickHandler);

                layoutPhotos.addView(photoView);

                // Photo load async by Picasso
                if(photo.getId() != null) {
                    // Server photos fill the URL template with the camp, review and photo IDs plus
                    // the fixed size code; a photo with neither an ID nor a local file is not
                    // loaded.
                    String url = String.format(CampRestClient.REVIEW_PHOTO_URL, campId, reviewId, photo.getId().toString(), SIZE_173x173);
                    Picasso.with(activity.getApplicationContext()).load(url).placeholder(R.drawable.blank).into(currentPhoto);

                } else if(photo.getLocalFile() != null) {
                    Picasso.with(activity.getApplicationContext())
                            .load(photo.getLocalFile())
                            .placeholder(R.drawable.blank).into(currentPhoto);
                }
            }
        }
    }
}
