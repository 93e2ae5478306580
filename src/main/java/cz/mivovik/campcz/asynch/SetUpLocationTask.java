/*
 * Recomputes each camp's stored distance from a given location on a background thread while a
 * progress dialog shows and the screen orientation is locked. onPreExecute sets these up on the UI
 * thread, doInBackground updates the database, and onPostExecute dismisses the dialog, shows an
 * alert if the update threw, and unlocks orientation.
 */
package cz.mivovik.campcz.asynch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import cz.mivovik.campcz.AppController;
import cz.mivovik.campcz.R;
import cz.mivovik.campcz.datasource.CampDataSource;

import java.lang.ref.WeakReference;

public class SetUpLocationTask extends AsyncTask<Void, Void, Exception> {

	private ProgressDialog dialog;
	private Location location;
	private static String TAG = "cz.mivovik.campcz.database.SeUpLocationTask";

	/**
	 * Held weakly so a running task does not keep a finished activity in memory; every use reads
	 * it again and may get null.
	 */
	private  WeakReference<Activity> activity;

	public SetUpLocationTask(Location location, Activity contextWr) {
		this.location = location;
		this.activity = new WeakReference<>(contextWr);
	}

	@Override
	protected void onPreExecute() {

		if(activity.get()==null){
			return;
		}
		dialog = ProgressDialog.show(activity.get(), null, activity.get().
				getString(R.string.sorting_by_distance));
		// Locking stops a rotation from recreating the activity while the dialog is attached to
		// it.
		AppController.lockCurrentOrientation(activity.get());
	}

	@Override
	protected Exception doInBackground(Void... arg0) {
		try {
			CampDataSource campDataSource = new CampDataSource(activity.get());
			campDataSource.open();
			try {
				campDataSource.updateDistance(location);
			} finally {
				// Closed in finally so the connection is released even when updateDistance throws.
				campDataSource.close();
			}
			Log.i(TAG, "Setting upLocation finish");
		} catch (Exception e) {
			Log.e(TAG, "Setting up location failed");
			// The exception is returned, not thrown, so onPostExecute on the UI thread can report
			// it.
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Exception result) {
		// The activity may be gone by now, and its dialog's window with it.
		if (activity.get() == null || activity.get().isDestroyed()) {
			return;
		}
		dialog.dismiss();
		dialog = null;

		if (result != null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(activity.get());

			ad.setMessage(activity.get().getString(
					R.string.sorting_by_distance_failed));
			ad.setPositiveButton(android.R.string.ok, null);
			ad.show();
		}
		AppController.unlockForAllOrientations(activity.get());
	}
}
