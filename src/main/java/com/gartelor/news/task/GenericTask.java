/*
 * Runs background work through AsyncTask and relays each UI-thread callback (pre-execute,
 * progress, cancel, post-execute) to an optional TaskListener, passing the task itself. Subclasses
 * supply doInBackground.
 */
package com.gartelor.news.task;

import android.os.AsyncTask;

/**
 * An AsyncTask that hands its callbacks to the TaskListener, when one is set.
 */
public abstract class GenericTask extends AsyncTask<Object, Object, TaskResult> {

	private TaskListener mListener = null;

	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mListener != null) {
			// Only the first published value is forwarded, so publishProgress needs at least one
			// argument.
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}
}
