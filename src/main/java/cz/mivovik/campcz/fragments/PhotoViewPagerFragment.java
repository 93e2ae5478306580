/*
 * Shows a swipeable full-screen pager of review photos, each loaded from a URL built from the camp
 * id, review id and photo id. On first creation the ids and start position come from the hosting
 * activity's intent extras. The retained instance keeps them afterwards, and onStop stores the
 * current page so it is restored when the adapter is recreated. PhotoPagerAdapter inflates each
 * page and fills its PhotoView from the bitmaps cache when possible; otherwise it loads the photo
 * with Picasso while a progress bar shows.
 */
package cz.mivovik.campcz.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.ws.CampRestClient;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewPagerFragment extends Fragment {

  /**
   * Intent extra keys read in onActivityCreated; the caller must use these names.
   */
  public static String IMAGE_IDS_TAG = "IMAGE_IDS_TAG";
  public static String IMAGE_POSITION_TAG = "IMAGE_POSITION_TAG";
  public static String CAMP_ID_TAG = "CAMP_ID_TAG";
  public static String REVIEW_ID_TAG = "REVIEW_ID_TAG";

  private ViewPager mViewPager;
  private List<Integer> photoIds;
  private int imagePosition = 0;
  private int campId = 0;
  private int reviewId = 0;
  private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mViewPager = new ViewPager(getContext());
    // The page margin is in pixels, not dp.
    mViewPager.setPageMargin(8);
    mViewPager.setBackgroundColor(Color.BLACK);
    return mViewPager;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // After a configuration change the retained fields are already set, so the intent is read only
    // once and the position saved in onStop is not overwritten.
    if (photoIds == null) {
      photoIds = getActivity().getIntent().getIntegerArrayListExtra(IMAGE_IDS_TAG);
      imagePosition = getActivity().getIntent().getIntExtra(IMAGE_POSITION_TAG, 0);
      campId = getActivity().getIntent().getIntExtra(CAMP_ID_TAG, 0);
      reviewId = getActivity().getIntent().getIntExtra(REVIEW_ID_TAG, 0);
    }

    mViewPager.setAdapter(new PhotoPagerAdapter(getContext()));
    // Jumps to the saved or requested page; ViewPager clamps a position past the end.
    mViewPager.setCurrentItem(imagePosition);
  }

  @Override
  public void onStop() {
    super.onStop();
    imagePosition = mViewPager.getCurrentItem();
  }

  class PhotoPagerAdapter extends PagerAdapter {

    LayoutInflater layoutInflater;

    public PhotoPagerAdapter(final Context context) {
      layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // Without the ids extra, the pager shows no pages.
      return photoIds != null ? photoIds.size() : 0;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
      // Each page object is its own root view, as returned by instantiateItem.
      return view == o;
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
      final View imageLayout = layoutInflater.inflate(R.layout.photo_with_progress, container, false);

      downloadPhoto(position, imageLayout, container.getContext());
      container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      return imageLayout;
    }

    private String getImgUrl(Integer position) {

      Integer photoID = photoIds.get(position);

      // REVIEW_PHOTO_URL is filled with the camp id, review id, photo id and the size "original";
      // spaces in the result are then encoded as %20.
      String url = String.format(CampRestClient.REVIEW_PHOTO_URL, campId, reviewId, photoID.toString(), "original");

      return url.replaceAll(" ", "%20");
    }

    private void downloadPhoto(final Integer position, final View view, final Context context) {

      final String imgUrl = getImgUrl(position);

      final PhotoView photoView = view.findViewById(R.id.photoView);
      final View progressBar = view.findViewById(R.id.progressBar);


      // An invalid URL leaves the page empty, with the progress bar in its layout state.
      if (!URLUtil.isValidUrl(imgUrl)) {
        return;
      }
      // A bitmap cached for this position is shown directly. Otherwise Picasso loads the photo,
      // and the progress bar hides only on success, so it stays visible after an error.
      Bitmap bitmap = bitmaps.get(position);
      if (bitmap == null) {
        progressBar.setVisibility(View.VISIBLE);
        Picasso.with(context).load(imgUrl).into(photoView, new Callback() {
          @Override
          public void onSuccess() {
            progressBar.setVisibility(View.GONE);
          }

          @Override
          public void onError() {

          }
        });
      } else {
        photoView.setImageBitmap(bitmap);
      }
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
      // Removed pages are inflated and loaded again when the user swipes back to them.
      container.removeView((View) object);
    }

  }

}
