/*
 * Hands CampRestClient calls to Task.executeAsync, using a new Task for each call. Each method
 * attaches the listener only when it is not null, then wraps the blocking call in a
 * Functions.IFunc whose return value becomes the task's result. submitReviewAndPhotos chains a
 * review post with photo uploads and returns its Task, while the other methods return nothing.
 */
package cz.mivovik.campcz.ws;

import cz.mivovik.campcz.asynch.task.Functions;
import cz.mivovik.campcz.asynch.task.ServiceEventsListener;
import cz.mivovik.campcz.asynch.task.Task;
import cz.mivovik.campcz.model.Photo;
import cz.mivovik.campcz.model.Review;
import cz.mivovik.campcz.model.Reviews;

import java.util.List;

public class CampRestClientAsync {

    public static void checkLogin(ServiceEventsListener callback, final String name, final String password) {
        Task task = new Task();
        if (callback != null){
            task.setCallback(callback);
        }
        task.executeAsync(new Functions.IFunc<Boolean>() {
            @Override
            public Boolean Func() throws Exception {
                return CampRestClient.getCheckLogin(name, password);
            }
        });
    }

    public static void getReviews(final Integer campId, ServiceEventsListener<Reviews> serviceEventsListener) {
        Task task = new Task();

        if (serviceEventsListener != null){
            task.setCallback(serviceEventsListener);
        }
        task.executeAsync(new Functions.IFunc<Reviews>() {
            @Override
            public Reviews Func() throws Exception {
                return CampRestClient.getReviews(campId);
            }
        });
    }

    /**
     * The Task is returned so the caller keeps a handle on the running upload.
     */
    public static Task submitReviewAndPhotos(ServiceEventsListener serviceEventsListener, final int campId, final Review review, final List<Photo> photos) {
        Task task = new Task();
        if (serviceEventsListener != null){
            task.setCallback(serviceEventsListener);
        }
        task.executeAsync(new Functions.IFunc<Integer>() {
            @Override
            public Integer Func() throws Exception {
                Integer reviewId = CampRestClient.submitReview(campId, review);
                // -2 means the server reported a duplicate, so the review's own id is used for the
                // photo uploads.
                if (reviewId == -2){
                    reviewId = review.getId();
                }
                // Photos without a local file are skipped. Each upload result is ignored, so a
                // failed photo does not change the returned review id.
                if (photos != null){
                    for (Photo photo:photos) {
                        if (photo.getLocalFile() != null){
                            CampRestClient.sumbitPhoto(campId, reviewId, photo.getLocalFile());
                        }
                    }
                }

                return reviewId;
            }
        });

        return task;
    }

    public static void deletePhoto(ServiceEventsListener callback, final Integer campId, final Integer reviewId, final Integer photoId) {
        Task task = new Task();
        if (callback != null){
            task.setCallback(callback);
        }
        task.executeAsync(new Functions.IFunc<Integer>() {
            @Override
            public Integer Func() throws Exception {
                return CampRestClient.deletePhoto(campId, reviewId, photoId);
            }
        });

    }
}
