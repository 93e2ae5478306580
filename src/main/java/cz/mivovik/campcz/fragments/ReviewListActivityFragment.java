/*
 * Shows the reviews of one camp in a list, taking the camp id from the host activity's intent and
 * fetching a `Reviews` object through `CampRestClientAsync`. The `reviews` field is the only data
 * source the inner adapter reads, so each load ends by replacing that field and calling
 * `notifyDataSetChanged`. The fragment is registered on the Otto bus from attach to detach, and
 * any `Review` posted there triggers a full reload. The static `reviewsTemp` lets a caller
 * pre-seed reviews, which `onCreate` adopts so the network load is skipped. The fragment is
 * retained, so loaded reviews survive activity recreation.
 */
package cz.mivovik.campcz.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.squareup.otto.Subscribe;

import cz.mivovik.campcz.CampCZApplication;
import cz.mivovik.campcz.R;
import cz.mivovik.campcz.activity.AddReviewActivity;
import cz.mivovik.campcz.activity.PhotoViewPagerActivity;
import cz.mivovik.campcz.asynch.task.OperationResult;
import cz.mivovik.campcz.asynch.task.ServiceEventsListener;
import cz.mivovik.campcz.model.Review;
import cz.mivovik.campcz.model.Reviews;
import cz.mivovik.campcz.model.UserManager;
import cz.mivovik.campcz.ws.CampRestClientAsync;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class ReviewListActivityFragment extends ListFragment {
    /**
     * Stays null when the intent has no camp extra; `onActivityCreated` then starts no load.
     */
    private Integer campId;
    private ReviewListAdapter listAdapter;
    private View progressView;
    private Reviews reviews;
    /**
     * Static and shared by every instance. It is copied into `reviews` in `onCreate` and reset to
     * null in `onDestroy`, so a later instance does not pick up stale data.
     */
    public static Reviews reviewsTemp;
    private DateFormat dateFormat;
    /**
     * Read once in `onCreate`. Because the instance is retained, it keeps that value for the
     * fragment's whole life and is compared with each review's author to decide whether to show
     * the edit button.
     */
    private String loggedUser;

    public ReviewListActivityFragment() {
    }

    /**
     * Activity lifecycle + properties init
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, `onCreate` is not re-run on activity recreation, while
        // `onActivityCreated` is. Since `reviews` is already set by then, the list is rebuilt
        // without a second network request.
        setRetainInstance(true);
        // Medium style in the default locale, used by `getView` for both the review date and the
        // visit range.
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        loggedUser = UserManager.getUserName();
        // A pre-seeded result makes `reviews` non-null, which stops `onActivityCreated` from
        // calling `loadReviews`.
        if (reviewsTemp != null)
            reviews = reviewsTemp;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be found before any load starts, because the `Starting` callback shows this view.
        // `onViewCreated` runs before `onActivityCreated`, so it is set in time.
        progressView = view.findViewById(R.id.reviewProgressLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reviewsTemp = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The `hasExtra` check comes first, so the default 0 of `getIntExtra` is never the value
        // stored.
        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("CAMP_ID_EXTRA"))
            campId = getActivity().getIntent().getIntExtra("CAMP_ID_EXTRA", 0);

        // A new adapter is made each time because the list view is new after every view creation.
        // It still reads the retained `reviews` field.
        listAdapter = new ReviewListAdapter(getContext());
        setListAdapter(listAdapter);
        if (campId != null && reviews == null)
            loadReviews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in `onDetach` limits bus events to the time the
        // fragment is attached to an activity.
        CampCZApplication.getBus().register(this);
    }

    @Override
    public void onDetach() {
        CampCZApplication.getBus().unregister(this);
        super.onDetach();
    }

    /**
     * Otto routes events by parameter type, so any `Review` posted on the bus lands here. The
     * payload itself is ignored, and the whole list is fetched again.
     */
    @Subscribe
    public void updateReviews(Review review) {
        loadReviews();
    }

    /**
     * Load review
     */
    private void loadReviews() {
        // `Starting` shows the progress overlay and `Completed` hides it. Both touch views, so
        // they depend on `getReviews` calling them where views may be changed.
        CampRestClientAsync.getReviews(campId, new ServiceEventsListener<Reviews>() {
            @Override
            public void Starting() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void Completed(OperationResult result) {
                // On a null result, the previous `reviews` stay in place, but the overlay is still
                // hidden and the list is still refreshed.
                if (result.Result != null)
                    reviews = (Reviews) result.Result;
                progressView.setVisibility(View.GONE);
                // This makes the list view call `getCount` and `getView` again against the newly
                // stored `reviews`.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter
     */
    class ReviewListAdapter extends BaseAdapter implements View.OnClickListener {

        LayoutInflater inflater;

        public ReviewListAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 while nothing is loaded, so the list stays empty instead of touching null
            // `reviews`.
            return reviews != null ? reviews.getReviews().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return reviews.getReviews().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern. Listeners are attached only when a row is inflated,
         * because the per-row data they need is written into view tags on every bind, including
         * binds of recycled rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.review_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleTextView = convertView.findViewById(R.id.titleTextView);
                holder.descriptionTextView = convertView.findViewById(R.id.descriptionTextView);
                holder.userTextView = convertView.findViewById(R.id.userTextView);
                holder.dateTextView = convertView.findViewById(R.id.dateTextView);
                holder.replayTextView = convertView.findViewById(R.id.responseTextView);
                holder.ratingBar = convertView.findViewById(R.id.allRatingBar);
                holder.photoContainer = convertView.findViewById(R.id.photoContainer);
                holder.editButton = convertView.findViewById(R.id.editButton);
                holder.visitDateTextView = convertView.findViewById(R.id.visitDateTextView);
                holder.editButton.setOnClickListener(this);

                // Every child of the photo container gets the shared listener once.
                // `Review.loadPhotos` later decides, through tags, which of these clicks do
                // anything.
                for (int i = 0; i < holder.photoContainer.getChildCount(); i++) {
                    holder.photoContainer.getChildAt(i).setOnClickListener(this);
                }

                // Stored under a resource-id key so it does not clash with the other tag keys used
                // on views in this row.
                convertView.setTag(R.id.tag_view_holder, holder);
            } else
                holder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);

            Review review = reviews.getReviews().get(position);
            // True only when both names are non-empty and exactly equal. Two empty names therefore
            // never count as a match.
            final boolean isEditable = (!TextUtils.isEmpty(review.getUser()) && !TextUtils.isEmpty(loggedUser) && review.getUser().equals(loggedUser));
            holder.userTextView.setText(review.getUser());
            holder.titleTextView.setText(review.getTitle());
            holder.descriptionTextView.setText(review.getText());
            // Puts the flag on the right side of the user name. A resource id of 0, returned for
            // unlisted languages, means no drawable.
            holder.userTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, review.getFlagResourceId(), 0);
            // The review date is a millisecond timestamp, which is wrapped in a `Date` and
            // formatted with the medium date style.
            holder.dateTextView.setText(dateFormat.format(new Date(review.getDate())));
            holder.editButton.setVisibility(isEditable ? View.VISIBLE : View.GONE);
            // The visit range is shown only when both ends exist. If one end is missing, the whole
            // line is hidden.
            if (review.getDateFrom() != null && review.getDateTo() != null) {
                holder.visitDateTextView.setVisibility(View.VISIBLE);
                holder.visitDateTextView.setText(getString(R.string.visit_date, dateFormat.format(review.getDateFrom()), dateFormat.format(review.getDateTo())));
            } else
                holder.visitDateTextView.setVisibility(View.GONE);

            // The rating is scaled by ten and truncated by the cast: an overall value of 3.75
            // becomes 37.5, then 37. A missing rating resets to 0, so a recycled row does not keep
            // an old value.
            if (review.getRating() != null)
                holder.ratingBar.setProgress((int) (review.getRating().getAll() * 10));
            else
                holder.ratingBar.setProgress(0);

            // Fills the thumbnails and writes the `tag_index` and `tag_review` tags that `onClick`
            // reads.
            review.loadPhotos(holder.photoContainer, campId, getContext());

            holder.replayTextView.setVisibility(review.getReplies() > 0 ? View.VISIBLE : View.GONE);

            // Re-tagged on every bind because recycled rows would otherwise keep pointing at the
            // review they showed before.
            holder.editButton.setTag(R.id.tag_review, review);

            return convertView;
        }

        /**
         * A view without a review tag is ignored, which covers photo slots that `loadPhotos`
         * cleared. `Button` is checked first, since the edit button carries a review tag but no
         * index. Any other tagged view with an index opens the photo pager at that position.
         */
        @Override
        public void onClick(View view) {
            Integer index = (Integer) view.getTag(R.id.tag_index);
            Review review = (Review) view.getTag(R.id.tag_review);
            if (review != null) {
                Intent intent;
                if (view instanceof Button) {
                    editReview(review);
                } else if (index != null) {
                    // Passes the clicked index, the review's full list of photo ids, the camp id
                    // and the review id, so the pager can build each photo address and open at the
                    // tapped photo.
                    intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
                    intent.putExtra(PhotoViewPagerFragment.IMAGE_POSITION_TAG, index);
                    intent.putExtra(PhotoViewPagerFragment.IMAGE_IDS_TAG, review.getPhotos());
                    intent.putExtra(PhotoViewPagerFragment.CAMP_ID_TAG, campId);
                    intent.putExtra(PhotoViewPagerFragment.REVIEW_ID_TAG, review.getId());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Sends the `Review` itself as a `Serializable` extra together with the camp id, so the edit
     * screen starts from the current values.
     */
    private void editReview(Review review) {
        Intent intent = new Intent(getContext(), AddReviewActivity.class);
        intent.putExtra(AddReviewActivityFragment.REVIEW_TAG, review);
        intent.putExtra(AddReviewActivityFragment.CAMPID_TAG, campId);
        startActivity(intent);
    }

    /**
     * Caches the row's view lookups. It is stored on the row under `tag_view_holder` and fetched
     * again when the row is recycled.
     */
    class ViewHolder {
        public TextView visitDateTextView;
        public Button editButton;
        public LinearLayout photoContainer;
        public TextView titleTextView;
        public TextView descriptionTextView;
        public TextView userTextView;
        public TextView dateTextView;
        public TextView replayTextView;
        public ProgressBar ratingBar;
    }
}
