/*
 * Runs the database update on the IntentService worker thread, logs any failure, and then
 * broadcasts the ACTION_SYNC intent.
 */
package cz.mivovik.campcz.asynch;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.database.UpdateDatabase;

import java.io.IOException;

public class UpdateIntentService extends IntentService {
	public static String TAG = "cz.mivovik.campcz.database.UpdateIntentService";

	public UpdateIntentService() {
		super("UpdateIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			Log.i(TAG, "updating started");
			UpdateDatabase.updateDatabaseFromWS(getApplicationContext());
			Log.i(TAG, "updating finish");
		} catch (IOException e) {
			Log.e(TAG, getString(R.string.campCZIssue));
		} catch (Exception e) {
			Log.e(TAG, getString(R.string.actFailed));
		}

		// Sent after success and failure alike, so receivers learn that the update ended, not that
		// it succeeded.
		Intent syncIntent = new Intent();
		syncIntent.setAction("cz.mivovik.campcz.ACTION_SYNC");
		sendBroadcast(syncIntent);

	}


}
