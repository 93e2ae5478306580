/*
 * Extends `BaseReview` with the review's id, timestamp, author, photo ids, reply count and removal
 * flag. It also fills a review row in the list. `getFlagResourceId` maps the inherited `language`
 * code to a small flag drawable. `loadPhotos` fills a container's image children with Picasso
 * thumbnails and tags them so the list's click listener can open the photo pager. The class is
 * `Serializable` so it can travel as an intent extra to the edit screen.
 */
package cz.mivovik.campcz.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.ws.CampRestClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Review extends BaseReview implements Serializable {
    private int id;
    /**
     * Milliseconds since the epoch, as it is passed directly to `new Date(long)` when shown.
     */
    private long date;
    private String user;
    private ArrayList<Integer> photos;
    private int replies;
    private boolean removed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void initPhotos(List<Photo> photos) {
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public ArrayList<Integer> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Integer> photos) {
        this.photos = photos;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int comments) {
        this.replies = comments;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * Returns 0 for any language not listed. The list passes that value as a drawable id, where 0
     * means no icon.
     */
    public int getFlagResourceId() {
        int resId = 0;
        if (this.language.equals("cs"))
            resId = R.drawable.flag_mini_cs;
        else if (this.language.equals("en"))
            resId = R.drawable.flag_mini_en;
        else if (this.language.equals("da"))
            resId = R.drawable.flag_mini_da;
        else if (this.language.equals("nl"))
            resId = R.drawable.flag_mini_nl;
        else if (this.language.equals("de"))
            resId = R.drawable.flag_mini_de;
        return resId;
    }

    /**
     * Walks the container's children in order. For 6 photos with four image slots followed by a
     * text view, images 0 to 3 get thumbnails and index tags, and the text view at position 4
     * shows "+2" and stops the loop. With 2 photos, slots 2 and 3 are hidden and their review tag
     * is cleared, so clicks on them do nothing, and the text view is hidden too.
     */
    public void loadPhotos(LinearLayout container, int campId, Context activity) {
        if (getPhotos() != null && getPhotos().size() != 0) {
            container.setVisibility(View.VISIBLE);
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof ImageView) {
                    ImageView photo = (ImageView) container.getChildAt(i);
                    photo.setVisibility(i < getPhotos().size() ? View.VISIBLE : View.GONE);
                    if (i < getPhotos().size()) {
                        Integer photoId = getPhotos().get(i);
                        // The URL pattern is filled with camp id, review id, photo id and a fixed
                        // size string, in that order.
                        String picUrl = String.format(CampRestClient.REVIEW_PHOTO_URL,
                                campId, getId(), photoId.toString(), "173x173x75x1");
                        Picasso.with(activity).load(picUrl).placeholder(R.drawable.blank).into(photo);
                        // These two tags are what `ReviewListActivityFragment`'s adapter reads to
                        // open the pager at this index.
                        photo.setTag(R.id.tag_index, i);
                        photo.setTag(R.id.tag_review, this);
                    } else
                        photo.setTag(R.id.tag_review, null);
                } else {
                    // the first non-image child shows how many photos are left
                    TextView photoPlus = (TextView) container.getChildAt(i);
                    photoPlus.setVisibility(i < getPhotos().size() ? View.VISIBLE : View.GONE);
                    // The counter also gets an index and the review, so tapping "+n" opens the
                    // pager at the first photo that has no thumbnail.
                    photoPlus.setTag(R.id.tag_index, i);
                    photoPlus.setTag(R.id.tag_review, this);
                    if (i < getPhotos().size())
                        photoPlus.setText(String.format(Locale.getDefault(), "+%d", getPhotos().size() - i));
                    break;
                }
            }
        } else
            container.setVisibility(View.GONE);
    }
}
