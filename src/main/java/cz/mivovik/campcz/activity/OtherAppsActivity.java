/*
 * Puts the other-apps text into the HelpActivity page by overriding only pageText.
 */
package cz.mivovik.campcz.activity;

import cz.mivovik.campcz.R;

public class OtherAppsActivity extends HelpActivity {

    @Override
    protected CharSequence pageText() {
        return getText(R.string.other_apps_text);
    }
}
