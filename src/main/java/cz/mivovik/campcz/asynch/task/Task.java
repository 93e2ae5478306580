/*
 * Runs an IFunc on an AsyncTask and reports Starting and Completed to the current callback, which
 * defaults to this object's own empty handlers so subclasses can override them. The callback is
 * read when each step fires, so calling setCallback during a run redirects the remaining
 * notification.
 */
package cz.mivovik.campcz.asynch.task;

import android.os.AsyncTask;

public class Task implements ServiceEventsListener {
	
	AsyncTask asyncTask;
	
	@SuppressWarnings("rawtypes")
	ServiceEventsListener callback;
	
	public Task(){
		callback = this;
	}
	
	public Task(@SuppressWarnings("rawtypes") ServiceEventsListener serviceEventsListener) {
		callback = serviceEventsListener;
	}
	
	public <T> void executeAsync(final Functions.IFunc<T> func) {

		// Each call creates a new AsyncTask and replaces this reference, so isRunning reflects
		// only the latest run.
		asyncTask = new AsyncTask<Void, Void, OperationResult<T>>() {

			@Override
			protected void onPreExecute() {
				callback.Starting();
			}

			@Override
			protected OperationResult<T> doInBackground(Void... params) {
				OperationResult<T> result = new OperationResult<T>();
				try {
					result.Result = func.Func();
				} catch (Exception e) {
					e.printStackTrace();
					// On failure Result stays null and Exception is set; no exception reaches the
					// UI thread.
					result.Exception = e;
				}

				return result;
			}

			@Override
			protected void onPostExecute(OperationResult<T> result) {
				callback.Completed(result);
			}

		}.execute();
	}
	
	public boolean isRunning(){
		return asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	public void setCallback(@SuppressWarnings("rawtypes") ServiceEventsListener serviceEventsListener) {
		callback = serviceEventsListener;
	}

	@Override
	public void Starting() {
		
	}

	@Override
	public void Completed(OperationResult result) {
		
	}
	
}
