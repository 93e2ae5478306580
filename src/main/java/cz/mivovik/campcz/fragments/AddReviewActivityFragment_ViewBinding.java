/*
 * Connects AddReviewActivityFragment's annotated fields to views found under a root view, and
 * routes clicks on the two date buttons to setDateFrom and setDateTo. ButterKnife.bind, as called
 * in the fragment's onCreateView, constructs this class for the fragment. unbind reverses the
 * work: it nulls every field and detaches both click listeners.
 */
package cz.mivovik.campcz.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.mivovik.campcz.R;

public class AddReviewActivityFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value marks the bindings as cleared.
   */
  private AddReviewActivityFragment target;

  /**
   * Kept only so unbind can detach the click listeners.
   */
  private View dateFromView;

  private View dateToView;

  /**
   * Each required lookup throws with the quoted field name when the id is missing or the view has
   * the wrong type, so an incomplete layout fails here and not later.
   */
  public AddReviewActivityFragment_ViewBinding(AddReviewActivityFragment target, View source) {
    this.target = target;

    View view;
    target.titleEditText = Utils.findRequiredViewAsType(source, R.id.titleEditText, "field 'titleEditText'", EditText.class);
    target.reviewTextEditText = Utils.findRequiredViewAsType(source, R.id.reviewTextEditText, "field 'reviewTextEditText'", EditText.class);
    target.animationSeekBar = Utils.findRequiredViewAsType(source, R.id.animationSeekBar, "field 'animationSeekBar'", SeekBar.class);
    target.animationValueTextView = Utils.findRequiredViewAsType(source, R.id.animationValue, "field 'animationValueTextView'", TextView.class);
    target.arealSeekBar = Utils.findRequiredViewAsType(source, R.id.arealSeekBar, "field 'arealSeekBar'", SeekBar.class);
    target.arealValueTextView = Utils.findRequiredViewAsType(source, R.id.arealValue, "field 'arealValueTextView'", TextView.class);
    target.placeSeekBar = Utils.findRequiredViewAsType(source, R.id.placeSeekBar, "field 'placeSeekBar'", SeekBar.class);
    target.placeValueTextView = Utils.findRequiredViewAsType(source, R.id.placeValue, "field 'placeValueTextView'", TextView.class);
    target.sanitationSeekBar = Utils.findRequiredViewAsType(source, R.id.sanitationSeekBar, "field 'sanitationSeekBar'", SeekBar.class);
    target.sanitationValueTextView = Utils.findRequiredViewAsType(source, R.id.sanitationValue, "field 'sanitationValueTextView'", TextView.class);
    target.addPhotoButton = Utils.findRequiredViewAsType(source, R.id.addPhotoButton, "field 'addPhotoButton'", Button.class);
    target.photoContainer = Utils.findRequiredViewAsType(source, R.id.photoContainer, "field 'photoContainer'", LinearLayout.class);
    target.photoScrollView = Utils.findRequiredViewAsType(source, R.id.photoScrollView, "field 'photoScrollView'", HorizontalScrollView.class);
    // The same View instance serves as the field and as the click listener host.
    view = Utils.findRequiredView(source, R.id.dateFromButton, "field 'dateFromButton' and method 'setDateFrom'");
    target.dateFromButton = Utils.castView(view, R.id.dateFromButton, "field 'dateFromButton'", Button.class);
    dateFromView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding to the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDateFrom(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dateToButton, "field 'dateToButton' and method 'setDateTo'");
    target.dateToButton = Utils.castView(view, R.id.dateToButton, "field 'dateToButton'", Button.class);
    dateToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDateTo(p0);
      }
    });
    target.selectedPhotosTextView = Utils.findRequiredViewAsType(source, R.id.selectedPhotosTextView, "field 'selectedPhotosTextView'", TextView.class);
    // Bound as plain View with no cast, because only visibility is changed on these.
    target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
  }

  @Override
  public void unbind() {
    AddReviewActivityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleEditText = null;
    target.reviewTextEditText = null;
    target.animationSeekBar = null;
    target.animationValueTextView = null;
    target.arealSeekBar = null;
    target.arealValueTextView = null;
    target.placeSeekBar = null;
    target.placeValueTextView = null;
    target.sanitationSeekBar = null;
    target.sanitationValueTextView = null;
    target.addPhotoButton = null;
    target.photoContainer = null;
    target.photoScrollView = null;
    target.dateFromButton = null;
    target.dateToButton = null;
    target.selectedPhotosTextView = null;
    target.progressView = null;
    target.contentView = null;

    // Detaches the listeners so the views no longer hold a route back to the fragment.
    dateFromView.setOnClickListener(null);
    dateFromView = null;
    dateToView.setOnClickListener(null);
    dateToView = null;
  }
}
