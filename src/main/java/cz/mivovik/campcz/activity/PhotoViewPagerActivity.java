/*
 * Only inflates the activity_photo_view_pager layout; the activity adds no behaviour of its own
 * beyond AppCompat's defaults.
 */
package cz.mivovik.campcz.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;

public class PhotoViewPagerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view_pager);
    }

}
