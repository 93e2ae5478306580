/*
 * Checks that submitReviewAndPhotos still attaches the photos when the service answers a repeated
 * review of a camp by the same user as a duplicate, an answer that carries no id. The listener
 * captures the result, and ReviewsTest.waitUntil idles the looper until it arrives.
 */
package cz.mivovik.campcz.ws;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.asynch.task.OperationResult;
import cz.mivovik.campcz.asynch.task.ServiceEventsListener;
import cz.mivovik.campcz.model.Photo;
import cz.mivovik.campcz.model.Rating;
import cz.mivovik.campcz.model.Review;
import cz.mivovik.campcz.model.UserManager;

import static cz.mivovik.campcz.fragments.ReviewsTest.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CampRestClientAsyncTest {

    /** A second review of the same camp by the same user is answered "duplicate". */
    @Test
    public void duplicateAnswerSendsThePhotosToTheReviewsOwnId() throws Exception {
        TestApp.freshService();
        UserManager.setUser("jan", "heslo");
        Review review = new Review();
        review.setTitle("Nice");
        review.setRating(new Rating());
        // The first submission creates the review, and its id is kept on the object, so the second
        // submission is the duplicate.
        review.setId(CampRestClient.submitReview(1, review));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A one-element array lets the anonymous listener hand its result back to the test.
        OperationResult<?>[] done = new OperationResult<?>[1];

        CampRestClientAsync.submitReviewAndPhotos(new ServiceEventsListener<Integer>() {
            public void Starting() {
            }

            public void Completed(OperationResult<Integer> result) {
                done[0] = result;
            }
        }, 1, review, List.of(new Photo(photo)));
        waitUntil(() -> done[0] != null);

        // The result must be the review's own id even though the duplicate answer carries none.
        assertEquals(review.getId(), done[0].Result);
        // The single photo must land on the existing review, the only one stored for camp 1.
        assertEquals(1, TestApp.service().getReviews(1).get(0).getJSONArray("photos").length());
    }
}
