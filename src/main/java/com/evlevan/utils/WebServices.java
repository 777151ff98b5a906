/*
 * Builds the server endpoint URLs from the production base URL and calls them, sending
 * form-encoded POST bodies for the sync calls and a plain GET for advertisements. No call sends a
 * token, and each returns the Response from HttpURLConnectionUtil, which may be null on a network
 * failure.
 */
package com.evlevan.utils;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.TimeZone;

public class WebServices {
    /**
     * Matches the key=value body that HttpURLConnectionUtil.post builds; the same header is also
     * sent on the GET call.
     */
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    public static final String DEVICE_UID = "device_uuid";    // Device Id.
    public static final String DATA_LIMIT = "data_limit";
    public static final String PAGE_COUNT = "page_count";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;

    public static final String SYNC_CLOUD_DATA = "sync_data_from_cloud";
    public static final String UPDATE_LAST_SYNC = "update_last_sync_date";
    public static final String GET_ADVERTISEMENTS = "get_advertisements";

    /**
     * Returns the default zone ID, such as "Europe/London".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getSyncCloudDataURL() {
        return ConstantUtils.BASEURL_PRODUCT + SYNC_CLOUD_DATA;
    }

    public static String getUpdateLastSyncURL() {
        return ConstantUtils.BASEURL_PRODUCT + UPDATE_LAST_SYNC;
    }

    public static String getAdvertisementsURL() {
        return ConstantUtils.BASEURL_PRODUCT + GET_ADVERTISEMENTS;
    }

    /**
     * The three fields are sent as device_uuid, data_limit and page_count; a null argument is sent
     * as the text "null".
     */
    public static Response syncCloudDataResponse(String deviceUId, String dataLimit, String pageCount) {
        /*==== Making Body For Http Post Call ====*/
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(DEVICE_UID, deviceUId);
        hashMap.put(DATA_LIMIT, dataLimit);
        hashMap.put(PAGE_COUNT, pageCount);
        return HttpURLConnectionUtil.post(getSyncCloudDataURL(), null, CONTENT_TYPE, hashMap);
    }

    public static Response updateLastSyncResponse(String deviceUId) {
        /*==== Making Body For Http Post Call ====*/
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(DEVICE_UID, deviceUId);
        return HttpURLConnectionUtil.post(getUpdateLastSyncURL(), null, CONTENT_TYPE, hashMap);
    }

    public static Response getAdvertisementsResponse() {
        return HttpURLConnectionUtil.get(getAdvertisementsURL(), null, CONTENT_TYPE);
    }
}
