/*
 * Checks how a review's photos fill a list row's photo container, using the review_list_item
 * layout and several photo counts on the same views. Three thumbnails are shown at most, and any
 * photos beyond those are counted in the fourth child.
 */
package cz.mivovik.campcz.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Test
    public void rowShowsThreeThumbnailsAndCountsTheRest() throws Exception {
        TestApp.service(); // before CampRestClient loads and fixes its URLs
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout photos = LayoutInflater.from(context).inflate(R.layout.review_list_item, null)
                .findViewById(R.id.photoContainer);
        Review review = new Review();
        // Child 3 of the container is the text counting the photos that are not shown.
        TextView more = (TextView) photos.getChildAt(3);

        review.setPhotos(new ArrayList<>(List.of(11, 12, 13, 14, 15)));
        review.loadPhotos(photos, 1, context);
        assertEquals(View.VISIBLE, photos.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        // With five photos, three get thumbnails, so the counter reads 5 − 3 = "+2".
        assertEquals("+2", more.getText().toString());
        // The tag marks index 3, the first photo without a thumbnail.
        assertEquals(3, more.getTag(R.id.tag_index));

        review.setPhotos(new ArrayList<>(List.of(11, 12, 13)));
        review.loadPhotos(photos, 1, context);
        assertEquals(View.VISIBLE, photos.getChildAt(2).getVisibility());
        // With exactly three photos nothing is hidden, so the counter is gone.
        assertEquals(View.GONE, more.getVisibility());

        review.setPhotos(new ArrayList<>());
        review.loadPhotos(photos, 1, context);
        // With no photos, the whole container is hidden.
        assertEquals(View.GONE, photos.getVisibility());
    }
}
