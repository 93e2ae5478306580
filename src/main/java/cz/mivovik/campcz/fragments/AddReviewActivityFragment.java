/*
 * Collects a camp review made of a title, a text, a stay date range, four seek bar ratings and
 * gallery photos, then submits it with CampRestClientAsync. In onActivityCreated it reads the camp
 * id, the camp name and an optional existing Review from the hosting activity's intent, and it
 * fills the form from that review when one is given. setRetainInstance keeps the fields across
 * configuration changes: the dates, the photo list, the rating and the running task. Only the
 * views are rebuilt. Seek bars write into one shared Rating, the date pickers write dateFrom and
 * dateTo, and every change to the photo list is redrawn with PhotoHelper.loadPhotos. Async
 * callbacks check isViewDestoyed before they touch any view.
 */
package cz.mivovik.campcz.fragments;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import cz.mivovik.campcz.CampCZApplication;
import cz.mivovik.campcz.R;
import cz.mivovik.campcz.activity.PhotoViewPagerActivity;
import cz.mivovik.campcz.asynch.task.OperationResult;
import cz.mivovik.campcz.asynch.task.ServiceEventsListener;
import cz.mivovik.campcz.asynch.task.Task;
import cz.mivovik.campcz.model.Photo;
import cz.mivovik.campcz.model.Rating;
import cz.mivovik.campcz.model.Review;
import cz.mivovik.campcz.utils.DateHelper;
import cz.mivovik.campcz.utils.ImageHelper;
import cz.mivovik.campcz.utils.PhotoHelper;
import cz.mivovik.campcz.ws.CampRestClientAsync;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class AddReviewActivityFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,View.OnClickListener
{

    /**
     * Intent extra keys read in onActivityCreated: the camp id as an int, an existing review as a
     * Serializable, and the camp name as a String.
     */
    public static String CAMPID_TAG = "CAMPID_TAG";
    public static String REVIEW_TAG = "REVIEW_TAG";
    public static String CAMPID_NAME_TAG = "CAMP_NAME_TAG";

    private static int PHOTO_INTENT_ID = 358;
    /**
     * Request code sent with the image read permission request made by the add-photo button.
     */
    private static final int REQUEST_CODE_STORAGE = 32;

    @BindView(R.id.photoContainer) LinearLayout photoContainer;
    @BindView(R.id.photoScrollView) HorizontalScrollView photoScrollView;
    @BindView(R.id.titleEditText) EditText titleEditText;
    @BindView(R.id.reviewTextEditText) EditText reviewTextEditText;

    @BindView(R.id.animationSeekBar) SeekBar animationSeekBar;
    @BindView(R.id.animationValue) TextView animationValueTextView;

    @BindView(R.id.arealSeekBar) SeekBar arealSeekBar;
    @BindView(R.id.arealValue) TextView arealValueTextView;

    @BindView(R.id.placeSeekBar) SeekBar placeSeekBar;
    @BindView(R.id.placeValue) TextView placeValueTextView;

    @BindView(R.id.sanitationSeekBar) SeekBar sanitationSeekBar;
    @BindView(R.id.sanitationValue) TextView sanitationValueTextView;


    @BindView(R.id.addPhotoButton) Button addPhotoButton;

    @BindView(R.id.dateFromButton) Button dateFromButton;
    @BindView(R.id.dateToButton) Button dateToButton;

    @BindView(R.id.selectedPhotosTextView) TextView selectedPhotosTextView;

    /**
     * Toggled as a pair. progressView shows while a submit runs and contentView shows otherwise.
     */
    @BindView(R.id.progress) View progressView;
    @BindView(R.id.content) View contentView;


    /**
     * Shown while a photo delete runs. It is dismissed when the delete completes or when the view
     * is destroyed.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a date is picked or loaded from the review. The date listener keeps dateFrom no
     * later than dateTo once both are set.
     */
    private Date dateFrom;
    private Date dateTo;
    /**
     * Created lazily by initPhotos. Each entry is either a server photo id or a scaled local file,
     * and an entry's index is the tag on its delete ImageButton.
     */
    private List<Photo> photos;

    /**
     * Stays -1 when the intent has no camp id extra.
     */
    private int campId = -1;
    private String campName = "";
    /**
     * One instance that onProgressChanged updates and sendReviewToServer attaches to the review.
     */
    private Rating rating = new Rating();
    private int progress = 0;

    /**
     * False from onViewCreated to onDestroyView. The retained fragment can outlive its views, so
     * callbacks skip UI work while this is true.
     */
    private boolean isViewDestoyed;
    /**
     * Holds the last submit task. It blocks a second submit and restores the progress UI after
     * recreation.
     */
    private Task task;
    /**
     * Null for a new review. It is loaded from the intent when editing, or created on the first
     * submit.
     */
    private Review review;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The fragment instance and its fields survive configuration changes, while onCreateView
        // and onViewCreated run again for the new views.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_review, container, false);
        // Fills the @BindView fields, so it must run before onViewCreated uses them.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        animationSeekBar.setOnSeekBarChangeListener(this);
        arealSeekBar.setOnSeekBarChangeListener(this);
        placeSeekBar.setOnSeekBarChangeListener(this);
        sanitationSeekBar.setOnSeekBarChangeListener(this);
        setupAddPhotoButton();
        isViewDestoyed = false;
    }

    /**
     * The gallery opens only when the read permission is already held. Otherwise the click only
     * requests it, and the user has to tap again.
     */
    private void setupAddPhotoButton() {
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String readMediaImagesPermission;
                // Android 13 and later use the media images permission. Older versions use the
                // external storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    readMediaImagesPermission = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    readMediaImagesPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                if (ActivityCompat.checkSelfPermission(getActivity(), readMediaImagesPermission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{readMediaImagesPermission}, REQUEST_CODE_STORAGE);
                } else {
                    // The picked image comes back through onActivityResult.
                    EasyImage.openGallery(AddReviewActivityFragment.this, 0);
                }
            }
        });
    }

    @OnClick(R.id.dateFromButton)
    public void setDateFrom(View view)
    {
        setDatePicker(dateFrom, new onSetDateListener(true));
    }

    @OnClick(R.id.dateToButton)
    public void setDateTo(View view)
    {
        setDatePicker(dateTo, new onSetDateListener(false));
    }

    /**
     * The dateFrom parameter shadows the field and is only the picker's starting date. A null date
     * starts the picker at today, for example a null dateTo opens on the current day.
     */
    private void setDatePicker(Date dateFrom, DatePickerDialog.OnDateSetListener onDateSetListener) {
        Calendar calendar = Calendar.getInstance();
        if(dateFrom != null)
        {
            calendar.setTime(dateFrom);
        }
        else
        {
            calendar.setTime(new Date());
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Caps the picker at the current moment, so future days can't be picked.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        }

        datePickerDialog.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here instead of onCreate because the activity's intent is needed.
        campId = getActivity().getIntent().getIntExtra(CAMPID_TAG, -1);
        campName = getActivity().getIntent().getStringExtra(CAMPID_NAME_TAG);

        // The subtitle is set only when a camp name was passed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && campName != null)
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar()
                    .setSubtitle(campName);
        }

        if(getActivity().getIntent().hasExtra(REVIEW_TAG))
        {
            review = (Review) getActivity().getIntent().getSerializableExtra(REVIEW_TAG);
            // Runs before the null check, so a null review extra still leaves an empty photo list.
            initPhotos();
            if(review != null)
            {
                titleEditText.setText(review.getTitle());
                reviewTextEditText.setText(review.getText());

                // A retained fragment may already hold dates the user picked before a recreation.
                // Those dates win over the review's.
                if(dateFrom == null && dateTo == null)
                {
                    dateFrom = review.getDateFrom();
                    dateTo = review.getDateTo();
                }

                // The buttons stay blank unless both dates are known, and blank button text fails
                // validation in sendReviewToServer.
                if(dateFrom != null && dateTo != null)
                {
                    dateFromButton.setText(DateHelper.formatDate(dateFrom));
                    dateToButton.setText(DateHelper.formatDate(dateTo));
                }

                if(review.getRating() != null)
                {
                    // Listeners were attached in onViewCreated, so setProgress also updates the
                    // value labels and rating through onProgressChanged. The cast drops any
                    // fraction, so 7.6 becomes 7.
                    animationSeekBar.setProgress((int)review.getRating().getAnimation());
                    arealSeekBar.setProgress((int)review.getRating().getAreal());
                    placeSeekBar.setProgress((int)review.getRating().getPlace());
                    sanitationSeekBar.setProgress((int)review.getRating().getSanitation());
                }

                PhotoHelper.loadPhotos(photoContainer, campId, photos, review.getId(), this, getActivity());

            }
        }
        else {
            // New review path: no review id is passed, so every photo is treated as a local pick.
            initPhotos();
            // Photos picked before a recreation are shown again in the new container.
            PhotoHelper.loadPhotos(photoContainer, campId, photos, null, this, getActivity());
        }

        // After a recreation during a submit, the new views must show progress again.
        if(task != null && task.isRunning()) {
            progressView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }


    }

    /**
     * Builds the list only on the first call, so photos picked earlier survive recreation. When
     * editing, each photo id in the review becomes a server-backed Photo.
     */
    private void initPhotos() {
        if(photos == null) {
            photos = new ArrayList<>();
            if(review != null && review.getPhotos() != null)
            {
                for(Integer i : review.getPhotos())
                {
                    Photo photo = new Photo(i);
                    photos.add(photo);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Picker errors are ignored. A picked image is added and the strip is redrawn.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource imageSource, int type) {

            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                addPictureToList(imageFile);

                PhotoHelper.loadPhotos(photoContainer, campId, photos, review != null ? review.getId() : null,
                        AddReviewActivityFragment.this, getActivity());
            }
        });
    }

    /**
     * A null file is skipped. Otherwise a scaled copy is written through ImageHelper and that copy
     * is what gets uploaded.
     */
    private void addPictureToList(File fileImg) {


        if(fileImg != null)
        {
            File photoFile = ImageHelper.saveScaledPhotoToFile(requireContext(), fileImg);
            photos.add(new Photo(photoFile));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Later async callbacks read this flag to skip view work.
        isViewDestoyed = true;
        // A photo delete still running keeps no dialog on the window that goes with the view.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Does nothing while a submit is running. Otherwise it validates the form, copies the form
     * into the review and starts an upload of the review with all photos.
     */
    private void sendReviewToServer() {

        if(task != null && task.isRunning())
        {
            return;
        }

        // Non-short-circuit & so every empty field gets its error shown
        if(!isEmpty(titleEditText) & !isEmpty(reviewTextEditText) & !isEmpty(dateFromButton)
                & !isEmpty(dateToButton))
        {
            // An edited review keeps its id and photo list, and only the form fields are
            // overwritten.
            if(review == null)
            {
                review = new Review();
            }

            this.review.setTitle(titleEditText.getText().toString());
            this.review.setText(reviewTextEditText.getText().toString());
            this.review.setDateTo(dateTo);
            this.review.setDateFrom(dateFrom);
            this.review.setRating(rating);

            // Kept so the isRunning checks above and in onActivityCreated can see it.
            task = CampRestClientAsync.submitReviewAndPhotos(new SendReviewCallBack(), campId, review, photos);
        }

    }

    /**
     * Switches to the progress view when the upload starts. On completion it restores the content,
     * then finishes the activity on success or shows a snackbar on failure.
     */
    private class SendReviewCallBack implements ServiceEventsListener
    {
        @Override
        public void Starting() {
            contentView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void Completed(OperationResult operationResult) {

            if(!isViewDestoyed) {
                contentView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }

            // A non-null Result counts as success. A fresh Review is posted on the application bus
            // whether or not the view still exists.
            if(operationResult.Result != null)
            {
                CampCZApplication.getBus().post(new Review());
                // getActivity() is only used while the view exists.
                if(!isViewDestoyed)
                    getActivity().finish();
            }
            else
            {
                if(!isViewDestoyed)
                    Snackbar.make(photoContainer, R.string.sending_failed, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the "must be filled" error when the text is empty and clears it otherwise, so a later
     * valid submit removes stale errors.
     */
    private boolean isEmpty(EditText editText)
    {
        if(TextUtils.isEmpty(editText.getText().toString()))
        {
            editText.setError(getString(R.string.must_be_filled));
            return true;
        }
        else {
            editText.setError(null);
            return false;
        }
    }

    /**
     * Date buttons hold the formatted date as text, so empty text means no date has been set yet.
     */
    private boolean isEmpty(Button button)
    {
        if(TextUtils.isEmpty(button.getText().toString()))
        {
            button.setError(getString(R.string.must_be_filled));
            return true;
        }
        else {
            button.setError(null);
            return false;
        }
    }

    /**
     * Maps the seek bar id to its rating field and value label. It fires for user drags and for
     * setProgress, so a progress of 7 on the sanitation bar sets sanitation to 7 and shows "7/10".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        TextView valueTv = null;
        switch (seekBar.getId())
        {
            case R.id.animationSeekBar:
                valueTv = animationValueTextView;
                rating.setAnimation(i);
                break;
            case R.id.arealSeekBar:
                valueTv = arealValueTextView;
                rating.setAreal(i);
                break;
            case R.id.placeSeekBar:
                valueTv = placeValueTextView;
                rating.setPlace(i);
                break;
            case R.id.sanitationSeekBar:
                valueTv = sanitationValueTextView;
                rating.setSanitation(i);
                break;
        }

        if(valueTv != null) {
            valueTv.setText(i + "/10");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The send item submits and then still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.send) {
            sendReviewToServer();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A view tagged with tag_index opens the photo viewer on the review's server photos at that
     * position. An ImageButton's plain tag is an index into photos instead. A server photo is
     * deleted after confirmation, and a local photo is dropped at once.
     */
    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag(R.id.tag_index);
        if(review != null && position != null)
        {
            Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
            intent.putExtra(PhotoViewPagerFragment.IMAGE_POSITION_TAG, position);
            intent.putExtra(PhotoViewPagerFragment.IMAGE_IDS_TAG, review.getPhotos());
            intent.putExtra(PhotoViewPagerFragment.CAMP_ID_TAG, campId);
            intent.putExtra(PhotoViewPagerFragment.REVIEW_ID_TAG, review.getId());
            startActivity(intent);
        }
        else if(view instanceof ImageButton){

            Integer tag = (Integer) view.getTag();
            final Photo photo = photos.get(tag);
            final Integer photoId = photo.getId();

            // Photos with ids come only from the review in initPhotos, so the review is non-null
            // here.
            if(photoId != null) {
                final int reviewId = review.getId();
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.delete_photo_dialog_text)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback captures the photo at this index before the request
                                // starts.
                                CampRestClientAsync.deletePhoto(new PhotoDeleteCallback(tag), campId, reviewId, photoId);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
            else if(photo.getLocalFile() != null)
            {
                // The int cast selects List.remove(int index) rather than remove(Object).
                photos.remove((int) tag);
                PhotoHelper.loadPhotos(photoContainer, campId, photos, review != null ? review.getId() : null,
                        AddReviewActivityFragment.this, getActivity());
            }

        }
    }

    /**
     * One listener per picker. ifFrom says which end of the range it sets.
     */
    private class onSetDateListener implements DatePickerDialog.OnDateSetListener {

        private boolean ifFrom = false;
        public onSetDateListener(boolean ifFrom)
        {
            this.ifFrom = ifFrom;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
            Calendar calendar = Calendar.getInstance();
            // set changes only the date. The time of day stays the moment of picking, so two picks
            // on the same day can differ by minutes.
            calendar.set(year, month, dayOfMonth);

            if(ifFrom) {
                dateFrom = calendar.getTime();
                dateFromButton.setText(DateHelper.formatDate(dateFrom));
            }
            else {
                dateTo = calendar.getTime();
                dateToButton.setText(DateHelper.formatDate(dateTo));
            }

            changeIfDateFromIsBigger();

        }

        /**
         * When the range is inverted, the other end is moved to match the date just picked.
         * Picking a "to" of the 5th after a "from" of the 10th makes both the 5th. Picking a
         * "from" on the same day as "to" but five minutes later also moves "to" to that instant.
         */
        private void changeIfDateFromIsBigger() {
            if(dateTo != null && dateFrom != null) {
                if (dateTo.getTime() < dateFrom.getTime())
                {
                    if(ifFrom) {
                        dateTo = dateFrom;
                        dateToButton.setText(DateHelper.formatDate(dateTo));
                    }
                    else {
                        dateFrom = dateTo;
                        dateFromButton.setText(DateHelper.formatDate(dateFrom));
                    }
                }
            }
        }
    }


    /**
     * Removes the photo that stood at the index captured when the dialog was built, once the server
     * reports success, wherever earlier removals have moved it.
     */
    private class PhotoDeleteCallback implements ServiceEventsListener {

        /**
         * Used only for logging. Completed removes the captured Photo object, not this index.
         */
        private int photoIndex;
        private Photo photo;

        protected PhotoDeleteCallback(int photoIndex)
        {
            this.photoIndex = photoIndex;
            this.photo = photos.get(photoIndex);
        }

        @Override
        public void Starting() {
           Log.d("DeletePhotoRquest", String.valueOf(photoIndex));
           // Each delete overwrites the shared field with a new dialog.
           progressDialog = new ProgressDialog(getActivity());
           progressDialog.setTitle(R.string.deleting);

            progressDialog.show();

        }

        @Override
        public void Completed(OperationResult operationResult) {
            int message;
            if(operationResult.Result != null)
            {
                // Removes the first entry equal to the captured photo, so indices shifted by other
                // removals don't matter.
                photos.remove(photo);
                if(!isViewDestoyed)
                    PhotoHelper.loadPhotos(photoContainer, campId, photos, review != null ? review.getId() : null,
                            AddReviewActivityFragment.this, getActivity());
                message = R.string.success;
                CampCZApplication.getBus().post(new Review());
                Log.d("DeletePhotoResult", operationResult.toString());
            }
            else {
                message = R.string.actFailed;
                Log.d("DeletePhotoResult", "error");
            }

            // Runs even without a view. In that case onDestroyView has already dismissed the
            // dialog.
            progressDialog.dismiss();
            if(!isViewDestoyed)
                Snackbar.make(photoContainer, message, Snackbar.LENGTH_SHORT).show();
        }
    }

}
