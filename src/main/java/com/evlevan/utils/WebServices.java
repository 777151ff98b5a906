package com.evlevan.utils;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.TimeZone;

public class WebServices {
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    public static final String DEVICE_UID = "device_uuid";    // Device Id.
    public static final String DATA_LIMIT = "data_limit";
    public static final String PAGE_COUNT = "page_count";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;

    public static final String SYNC_CLOUD_DATA = "sync_data_from_cloud";
    public static final String UPDATE_LAST_SYNC = "update_last_sync_date";
    public static final String GET_ADVERTISEMENTS = "get_advertisements";

    public static String getTimeZone() {
        String timezone;
        TimeZone tz = TimeZone.getDefault();
        timezone = tz.getID();
        return timezone;
    }

    public static String getSyncCloudDataURL() {
        String syncCloudDataURL = null;
        syncCloudDataURL = ConstantUtils.BASEURL_PRODUCT + SYNC_CLOUD_DATA;
        return syncCloudDataURL;
    }

    public static String getUpdateLastSyncURL() {
        String updateLastSyncURL = null;
        updateLastSyncURL = ConstantUtils.BASEURL_PRODUCT + UPDATE_LAST_SYNC;
        return updateLastSyncURL;
    }

    public static String getAdvertisementsURL() {
        String advertisementsURL = null;
        advertisementsURL = ConstantUtils.BASEURL_PRODUCT + GET_ADVERTISEMENTS;
        return advertisementsURL;
    }

    public static Response syncCloudDataResponse(String deviceUId, String dataLimit, String pageCount) {
        Response response = null;
        /*==== Making Body For Http Post Call ====*/
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(DEVICE_UID, deviceUId);
        hashMap.put(DATA_LIMIT, dataLimit);
        hashMap.put(PAGE_COUNT, pageCount);
        response = HttpURLConnectionUtil.post(getSyncCloudDataURL(), null, CONTENT_TYPE, hashMap);
        return response;
    }

    public static Response updateLastSyncResponse(String deviceUId) {
        Response response = null;
        /*==== Making Body For Http Post Call ====*/
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(DEVICE_UID, deviceUId);
        response = HttpURLConnectionUtil.post(getUpdateLastSyncURL(), null, CONTENT_TYPE, hashMap);
        return response;
    }

    public static Response getAdvertisementsResponse() {
        Response response = null;
        response = HttpURLConnectionUtil.get(getAdvertisementsURL(), null, CONTENT_TYPE);
        return response;
    }
}
