/*
 * Builds the about page for the shared HelpActivity layout from the about string, the app's
 * version when the package manager gives one, and a contact line with the configured address.
 */
package cz.mivovik.campcz.activity;

import android.content.pm.PackageManager;
import android.util.Log;

import cz.mivovik.campcz.R;

public class AboutActivity extends HelpActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected CharSequence pageText() {
        String text = getString(R.string.about_text);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // versionName is null when the manifest gives none.
            if (version != null) {
                text += "\n\n" + getString(R.string.about_version, version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only drops the version line; the contact line is still appended.
            Log.e(TAG, e.getMessage());
        }
        return text + "\n\n" + getString(R.string.about_contact, getString(R.string.contact_email));
    }
}
