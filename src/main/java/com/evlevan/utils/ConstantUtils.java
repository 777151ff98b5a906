/*
 * Shared string constants: server base URLs, the SharedPreferences file name and its key names,
 * flags recording whether the complete and incremental update calls finished, alarm keys, and the
 * names of database update call types. WebServices builds its endpoint URLs from BASEURL_PRODUCT.
 */
package com.evlevan.utils;

public class ConstantUtils {
	/**
	 * Endpoint names are appended directly, so the trailing slash must stay; for example
	 * WebServices turns this into ".../api/v1/sync_data_from_cloud".
	 */
	public static final String BASEURL_PRODUCT = "https://www.sample-host.example/api/v1/";
	public static final String BASEURL_DEV = "https://www.dev-sample-host.example/api/v1/";
	public static final String BASEURL_WEBVIEW = "http://www.sample-host.example/api/";
	
	public static final String PREFERENCE = "drugSearchPreference";
	public static final String SP_KEY_DB_VER = "spKeyDbVer"; // Preference Key for
														// Database Version.
	public static final String PREF_PAGE_COUNT_INCREMENTAL = "pageCountIncremental";
	public static final String PREF_PAGE_COUNT_COMPLETE = "pageCountComplete";
	public static final String PREF_PAGE_COUNT_NEXT_INCREMENTAL = "pageCountNextIncremental";
	public static final String PREF_PAGE_COUNT_NEXT_COMPLETE = "pageCountNextComplete";
	
	public static final String IS_COMPLETE_CALL_DONE = "isCompleteCallDone";
	public static final String IS_INCREMENTAL_CALL_DONE = "isIncrementalCallDone";
	
	// Key for FLURRY APP ID:- 
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	public static final String APP_LAUNCH_COUNT = "app";
	public static final String QUERY_TEXT = "Query Text";
	
	// Alarm Manager relates Strings.
	public static String ALARM_HOUR = "alarmHour";
	public static String ALARM_MINUTE = "alarmMinute";
	public static String ALARM_SET = "alarmSet";
	public static final String INSTALL_UUID_KEY = "installUuidKey";
	
	// Limit Of DataBase Update Call.
	public static final String CALL_LIMIT_TYPE = "callLimitType";
	public static final String INCREMENTAL = "incremental";
	public static final String COMPLETE = "complete";
	public static final String PARTIAL = "partial";
	public static final String TOGGLE = "toggle";
	
	// To Avoid Fetching Drug Loader being Gone.
	public static final String IS_LOADER_BEING_GONE = "isLoaderBeingGone";
}
