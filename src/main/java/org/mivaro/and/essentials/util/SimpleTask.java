package org.mivaro.and.essentials.util;

import android.os.AsyncTask;

public class SimpleTask<S> extends AsyncTask<Void,Void,S> {
	
	private Callback<S> callback;
	private Runner<S> runner;
	
	/**
	 * <pre>
	 * A Simple Background task which provides 2 callbacks
	 * runner is called first which runs the background task
	 * later callback is called after background task is done
	 * result of background task is passed as argument to callback
	 * </pre>
	 */
	public SimpleTask(Callback callback, Runner runner) {
		this.callback = callback;
		this.runner = runner;
		// The task starts inside the constructor, so calling execute() on it again fails;
		// AsyncTask also expects this on the main thread.
		execute();
	}
	
	@Override
	protected S doInBackground(Void... voids) {
		// With no runner, the callback still runs and receives null.
		return this.runner != null? this.runner.run() : null;
	}
	
	@Override
	protected void onPostExecute(S s) {
		super.onPostExecute(s);
		if (callback != null) {
			callback.onResult(s);
		}
	}
	
	public interface Callback<S> {
		void onResult(S result);
	}
	
	public interface Runner<S> {
		S run();
	}
}
