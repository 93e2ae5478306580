/*
 * Drives the review screens of camp 1 the way a user does: opening the list from DetailActivity,
 * writing or editing in AddReviewActivity, picking dates and photos, and opening the photo viewer.
 * Robolectric does not start activities by itself, so each next activity is built from the intent
 * its predecessor started. The helpers fill forms, answer dialogs and feed picked photos, and
 * waitUntil idles the main looper until background work lands. The server's stored reviews are
 * read back to confirm what was actually sent.
 */
package cz.mivovik.campcz.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.activity.AddReviewActivity;
import cz.mivovik.campcz.activity.DetailActivity;
import cz.mivovik.campcz.activity.PhotoViewPagerActivity;
import cz.mivovik.campcz.activity.ReviewListActivity;
import cz.mivovik.campcz.model.Rating;
import cz.mivovik.campcz.model.Review;
import cz.mivovik.campcz.model.UserManager;
import cz.mivovik.campcz.ws.CampRestClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The review jobs as a user does them on camp 1, against the camp web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /**
     * Saved before any test runs so that tearDown can undo the default zone that
     * stayDatesAreKeptInOrderAndSentAsPicked sets.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private DetailActivity detail;
    /**
     * Set by openList, because the edit and thumbnail taps start their activities from the list
     * screen.
     */
    private ReviewListActivity listActivity;

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        TestApp.launch();
        // The data URI "1" opens the detail screen of camp 1; the main activity is launched first,
        // as the app would have it.
        detail = Robolectric.buildActivity(DetailActivity.class, new Intent().setData(Uri.parse("1"))).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void writtenReviewShowsInTheListWithTwoPhotos() throws Exception {
        // Signing in before the list opens is what makes the new review count as this user's own.
        UserManager.setUser("jan", "heslo");
        ListView list = openList();
        AddReviewActivity form = openForm();
        fill(form, "Nice");
        // With the permission granted, pickPhoto's tap opens the GET_CONTENT picker instead of the
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        pickPhoto(form);
        pickPhoto(form);
        shadowOf(form).clickMenuItem(R.id.send);
        // While the review is being sent, the form hides its content.
        assertEquals(View.GONE, form.findViewById(R.id.content).getVisibility());
        // The list must reload on its own after the form finishes, so the test waits for both
        // conditions together.
        waitUntil(() -> form.isFinishing() && list.getAdapter().getCount() == 1);
        View row = row(list);
        assertEquals("Nice", text(row, R.id.titleTextView));
        LinearLayout photos = row.findViewById(R.id.photoContainer);
        // Child 1 visible and child 2 gone means exactly two thumbnails are shown.
        assertEquals(View.VISIBLE, photos.getChildAt(1).getVisibility());
        assertEquals(View.GONE, photos.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.editButton).getVisibility());
        // Both picked photos must have been uploaded under the single stored review.
        assertEquals(2, TestApp.service().getReviews(1).get(0).getJSONArray("photos").length());
    }

    @Test
    public void editChangesTextAndDeletesAPhoto() throws Exception {
        // The seeding user stays signed in, so the list shows the edit button on this row.
        seedReview("jan", "heslo", 2);
        ListView list = openList();
        row(list).findViewById(R.id.editButton).performClick();
        // The form is built from the intent the list started, which carries the review to edit.
        AddReviewActivity form = Robolectric.buildActivity(AddReviewActivity.class,
                shadowOf(listActivity).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.reviewTextEditText)).setText("Even quieter");
        LinearLayout photos = form.findViewById(R.id.photoContainer);
        photos.getChildAt(0).findViewById(R.id.deletePhotoButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs in the background, and the photo's view leaves the container only when
        // it completes.
        waitUntil(() -> photos.getChildCount() == 1);
        shadowOf(form).clickMenuItem(R.id.send);
        waitUntil(form::isFinishing);
        JSONObject stored = TestApp.service().getReviews(1).get(0);
        assertEquals("Even quieter", stored.getString("text"));
        assertEquals(1, stored.getJSONArray("photos").length());
        // The list row picks up the new text only after it reloads, which can come after the form
        // has finished.
        waitUntil(() -> text(row(list), R.id.descriptionTextView).equals("Even quieter"));
    }

    @Test
    public void photoDeleteInFlightSurvivesRecreation() throws Exception {
        seedReview("jan", "heslo", 2);
        ListView list = openList();
        row(list).findViewById(R.id.editButton).performClick();
        ActivityController<AddReviewActivity> form = Robolectric.buildActivity(AddReviewActivity.class,
                shadowOf(listActivity).getNextStartedActivity()).setup();
        List<Runnable> inFlight = new ArrayList<>();
        // Queues background tasks instead of running them, so the photo delete stays in flight
        // across the recreation.
        ShadowPausedAsyncTask.overrideExecutor(inFlight::add);
        form.get().findViewById(R.id.photoContainer).findViewById(R.id.deletePhotoButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the form show its progress dialog for the pending delete.
        TestApp.idle();
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertTrue(deleting.isShowing());
        form.recreate();
        // Recreation must dismiss the old activity's dialog, or the dialog would stay attached to
        // a destroyed window.
        assertFalse(deleting.isShowing());
        // The queued delete runs only now, so its result has to reach the recreated activity's
        // photo container.
        inFlight.forEach(Runnable::run);
        LinearLayout photos = form.get().findViewById(R.id.photoContainer);
        waitUntil(() -> photos.getChildCount() == 1);
        assertEquals(1, TestApp.service().getReviews(1).get(0).getJSONArray("photos").length());
    }

    @Test
    public void pickedPhotoIsShownAgainAfterRecreation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        detail.findViewById(R.id.writeReviewButton).performClick();
        ActivityController<AddReviewActivity> form = Robolectric.buildActivity(AddReviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        pickPhoto(form.get());
        // The picked photo must come back after recreation, even though nothing was sent yet.
        form.recreate();
        LinearLayout photos = form.get().findViewById(R.id.photoContainer);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(1, photos.getChildCount());
    }

    @Test
    public void tappedThumbnailOpensTheViewerOnThatPhoto() throws Exception {
        seedReview("jan", "heslo", 2);
        ListView list = openList();
        LinearLayout photos = row(list).findViewById(R.id.photoContainer);
        // Child 1 is the second thumbnail, so the viewer must open at item 1 of the review's two
        // photos.
        photos.getChildAt(1).performClick();
        PhotoViewPagerActivity viewer = Robolectric.buildActivity(PhotoViewPagerActivity.class,
                shadowOf(listActivity).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) viewer.getSupportFragmentManager().findFragmentById(R.id.photoViewPagerFragment).getView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anotherUsersReviewHasNoEditButton() throws Exception {
        seedReview("jan", "heslo", 0);
        // The previous user is cleared before eva signs in, so the row belongs to someone else.
        UserManager.clear();
        UserManager.setUser("eva", "tajne");
        ListView list = openList();
        assertEquals(View.GONE, row(list).findViewById(R.id.editButton).getVisibility());
    }

    @Test
    public void emptyTitleIsMarkedAndNothingIsSent() throws Exception {
        UserManager.setUser("jan", "heslo");
        AddReviewActivity form = openForm();
        fill(form, "");
        shadowOf(form).clickMenuItem(R.id.send);
        // Validation and any sending get the chance to run before the checks.
        TestApp.idle();
        assertNotNull(((EditText) form.findViewById(R.id.titleEditText)).getError());
        assertEquals(View.VISIBLE, form.findViewById(R.id.content).getVisibility());
        // An empty title must block sending completely, leaving the server with no review.
        assertTrue(TestApp.service().getReviews(1).isEmpty());
    }

    @Test
    public void pickingAPhotoAsksForThePermissionFirst() throws Exception {
        AddReviewActivity form = openForm();
        // Without the permission, the first tap has to ask for it instead of opening the picker.
        form.findViewById(R.id.addPhotoButton).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(form).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as an activity started for result with this
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(form).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        form.findViewById(R.id.addPhotoButton).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
    }

    /** Picks are made at the current time of day, in a zone whose calendar day is not UTC's now. */
    @Test
    public void stayDatesAreKeptInOrderAndSentAsPicked() throws Exception {
        // At 12:00 UTC or later, Kiritimati (UTC+14) is already on the next day; before noon,
        // Etc/GMT+12 (UTC−12, since Etc names invert the sign) is still on the day before. For
        // example, at 15:00 UTC it is 05:00 the next day in Kiritimati. Either way the local
        // calendar day differs from UTC's.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour >= 12 ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        UserManager.setUser("jan", "heslo");
        ListView list = openList();
        AddReviewActivity form = openForm();
        fill(form, "Nice");
        // fill picked 10 to 14 July; an end date of 5 July, before the start, must pull the start
        // back to 5 July.
        pickDate(form, R.id.dateToButton, 5);
        assertEquals("05.07.2024", text(form.findViewById(R.id.content), R.id.dateFromButton));
        // A start of 8 July, after the end of 5 July, must push the end forward to 8 July, so both
        // dates end up as the 8th.
        pickDate(form, R.id.dateFromButton, 8);
        assertEquals("08.07.2024", text(form.findViewById(R.id.content), R.id.dateToButton));
        shadowOf(form).clickMenuItem(R.id.send);
        waitUntil(form::isFinishing);
        JSONObject stored = TestApp.service().getReviews(1).get(0);
        // The dates must reach the server as the picked calendar days, whatever the zone's offset
        // from UTC.
        assertEquals("2024-07-08", stored.getString("dateFrom"));
        assertEquals("2024-07-08", stored.getString("dateTo"));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Stay: Jul 8, 2024 – Jul 8, 2024", text(row(list), R.id.visitDateTextView));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(ListView list) {
        // Builds row 0 afresh from the adapter, so it always reflects the adapter's current data.
        return list.getAdapter().getView(0, null, list);
    }

    private ListView openList() throws Exception {
        detail.findViewById(R.id.reviewsButton).performClick();
        listActivity = Robolectric.buildActivity(ReviewListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View progress = listActivity.findViewById(R.id.reviewProgressLayout);
        // The progress layout disappears once the reviews have loaded, and only then is the list
        // worth reading.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        return listActivity.findViewById(android.R.id.list);
    }

    private AddReviewActivity openForm() {
        detail.findViewById(R.id.writeReviewButton).performClick();
        return Robolectric.buildActivity(AddReviewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static void fill(Activity form, String title) {
        ((EditText) form.findViewById(R.id.titleEditText)).setText(title);
        ((EditText) form.findViewById(R.id.reviewTextEditText)).setText("Quiet camp");
        // Fixed dates of 10 to 14 July 2024 give every filled form a valid stay.
        pickDate(form, R.id.dateFromButton, 10);
        pickDate(form, R.id.dateToButton, 14);
    }

    private static void pickDate(Activity form, int button, int julyDay) {
        form.findViewById(button).performClick();
        // The latest dialog is the picker the button click just opened.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, Calendar.JULY, julyDay);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the date choice posts to the main looper before the caller reads
        // the buttons.
        TestApp.idle();
    }

    private static void pickPhoto(AppCompatActivity form) {
        form.findViewById(R.id.addPhotoButton).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // nanoTime makes every pick a distinct URI, so two picks in one test stay two photos.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // Registers the three bytes as the URI's content, so the app has something to read and
        // upload.
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Answers the picker request with the URI, just as a gallery app would. The caller must
        // have granted the permission, or the recorded request would be the permission request
        // instead.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A review of camp 1 by the given user, sent through the app's client, with n photos. */
    private static void seedReview(String user, String password, int photos) throws Exception {
        UserManager.setUser(user, password);
        Review review = new Review();
        review.setTitle("Nice");
        review.setText("Quiet camp");
        review.setRating(new Rating());
        review.setDateFrom(new Date());
        review.setDateTo(new Date());
        // Submitted directly through the app's client, bypassing the UI; the returned id is the
        // one that the photos attach to.
        int id = CampRestClient.submitReview(1, review);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        for (int i = 0; i < photos; i++) {
            // The same temp file is uploaded n times, each upload giving the review one more
            // photo.
            CampRestClient.sumbitPhoto(1, id, photo);
        }
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 2000 rounds of idling plus a 5 ms sleep, about 10 seconds, before the
        // final assertion fails the test.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            TestApp.idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
