package com.evlevan.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evlevan.listener.OnAsynTaskFinishedListener;
import com.evlevan.response.AsynTaskData;
import com.evlevan.utils.Response;
import com.evlevan.utils.WebServices;

/**
 * Reports a last-sync update to the server in the background and passes the raw Response,
 * unparsed, to a listener. Unlike the other tasks, the status code is read on the main thread in
 * onPostExecute, and the listener must be registered before the task completes.
 */
public class UpdateLastSyncAsynctask  extends AsyncTask<String, Void, Response> {

	private Context mContext;

	/** 
	 * Reference of OnAsynTaskFinishedListener interface 
	 */
	private OnAsynTaskFinishedListener mOnAsynTaskFinishedListener;
	private int mStatusCode;

	/**
	 * Class constructor 
	 */
	public UpdateLastSyncAsynctask(Context context) {
		mContext = context;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	
	@Override
	protected Response doInBackground(String... params) {
         // Only params[0] is used, so execute needs at least one argument.
         return WebServices.updateLastSyncResponse(params[0]);
	}


	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		// A null Response leaves the status code at 0 and is still delivered to the listener as
		// the data.
		if (result != null) {
			mStatusCode=result.getStatusCode();
		}
		AsynTaskData asynTaskData = new AsynTaskData();
		asynTaskData.setAsynTaskName(UpdateLastSyncAsynctask.class.getName());
		asynTaskData.setData(result);
		mOnAsynTaskFinishedListener.onAsynTaskFinished(asynTaskData);


	}
	/**
	 * Set OnAsynTaskFinishListener reference
	 */
	public void setOnAsynTaskFinishedListener(
			OnAsynTaskFinishedListener asynTaskFinishedListener) {
		mOnAsynTaskFinishedListener = asynTaskFinishedListener;
	}

}
