package com.evlevan.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evlevan.listener.OnAsynTaskFinishedListener;
import com.evlevan.response.AsynTaskData;
import com.evlevan.response.ResponseByAdvertisement;
import com.evlevan.utils.Response;
import com.evlevan.utils.StreamUtility;
import com.evlevan.utils.WebServices;
import com.fasterxml.jackson.core.type.TypeReference;

import java.net.HttpURLConnection;

/**
 * Fetches advertisements in the background exactly as GetAdvertisementsAsynctask does, calling the
 * same web service method and parsing the same ResponseByAdvertisement type. The only difference
 * is the task name put into AsynTaskData, so a listener can handle this result apart from the
 * other task's. Parsing happens only when the status is HTTP 200; otherwise the listener receives
 * null data. The listener has to be registered before the task completes, since onPostExecute
 * invokes it directly.
 */
public class GetNewAdvertisementsAsynctask  extends AsyncTask<String, Void, ResponseByAdvertisement> {

	private Context mContext;
	private OnAsynTaskFinishedListener mOnAsynTaskFinishedListener;
	/**
	 * Written on the background thread and read in onPostExecute; 0 means no Response came back.
	 */
	private int mStatusCode;

	/**
	 * Class constructor 
	 */
	public GetNewAdvertisementsAsynctask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	@Override
	protected ResponseByAdvertisement doInBackground(String... params) {
		Response response = WebServices.getAdvertisementsResponse();
		ResponseByAdvertisement responseByAdvertisement = null;
		if (response!=null) {
			mStatusCode=response.getStatusCode();
			if (mStatusCode==HttpURLConnection.HTTP_OK) {
				responseByAdvertisement=(ResponseByAdvertisement) StreamUtility.mapResponseToModel(response.getInputStream(), new TypeReference<ResponseByAdvertisement>(){});
			} 
		}

		return responseByAdvertisement;
	}


	@Override
	protected void onPostExecute(ResponseByAdvertisement result) {
		super.onPostExecute(result);
		Log.i("status code", ""+mStatusCode);
		AsynTaskData asynTaskData = new AsynTaskData();
		// Using this class's name is what separates this result from GetAdvertisementsAsynctask's
		// at the listener.
		asynTaskData.setAsynTaskName(GetNewAdvertisementsAsynctask.class.getName());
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
