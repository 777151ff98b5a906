package com.evlevan.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evlevan.listener.OnAsynTaskFinishedListener;
import com.evlevan.response.AsynTaskData;
import com.evlevan.response.ResponseByCloudDataModel;
import com.evlevan.utils.Response;
import com.evlevan.utils.StreamUtility;
import com.evlevan.utils.WebServices;
import com.fasterxml.jackson.core.type.TypeReference;

import java.net.HttpURLConnection;

/**
 * Sends a cloud-data sync request off the main thread and passes the parsed reply to a listener.
 * doInBackground forwards its first three string arguments to the sync web service, records the
 * status code and, only on HTTP 200, parses the body into ResponseByCloudDataModel. onPostExecute
 * wraps that result, or null, in an AsynTaskData tagged with this class's name and calls the
 * listener, which must already be set.
 */
public class SyncCloudDataAsynctask  extends AsyncTask<String, Void, ResponseByCloudDataModel> {

	private Context mContext;

	/** 
	 * Reference of OnAsynTaskFinishedListener interface 
	 */
	private OnAsynTaskFinishedListener mOnAsynTaskFinishedListener;
	private int mStatusCode;

	/**
	 * Class constructor 
	 */
	public SyncCloudDataAsynctask(Context context) {
		mContext = context;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	@Override
	protected ResponseByCloudDataModel doInBackground(String... params) {
		// Callers must pass at least three parameters to execute; fewer throws
		// ArrayIndexOutOfBoundsException on the background thread.
		Response response = WebServices.syncCloudDataResponse(params[0],params[1],params[2]);
		// Left null when there is no Response or the status is not 200; for example a 500 reply
		// reaches the listener as null data while 500 is logged.
		ResponseByCloudDataModel responseByCloudDataModel = null;
		if (response!=null) {
			mStatusCode=response.getStatusCode();
			if (mStatusCode==HttpURLConnection.HTTP_OK) {
				responseByCloudDataModel = (ResponseByCloudDataModel) StreamUtility.mapResponseToModel(response.getInputStream(), new TypeReference<ResponseByCloudDataModel>(){});

			} 
		}

		return responseByCloudDataModel;
	}


	@Override
	protected void onPostExecute(ResponseByCloudDataModel result) {
		super.onPostExecute(result);
		Log.i("status code", ""+mStatusCode);
		AsynTaskData asynTaskData = new AsynTaskData();
		asynTaskData.setAsynTaskName(SyncCloudDataAsynctask.class.getName());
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
