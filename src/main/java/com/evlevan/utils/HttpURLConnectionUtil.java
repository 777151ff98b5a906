/*
 * Sends HTTP requests through HttpURLConnection and wraps each reply in a Response holding the
 * status code and a stream for the body. Every public method opens the connection, sets the
 * method, adds the Access-Token header when a token is given, sets the content type, writes any
 * body, then reads the status and keeps the normal stream on 200 or the error stream otherwise.
 * Errors from a malformed URL or I/O are printed and swallowed: callers get null if the failure
 * came before the Response was created, and a partly filled Response if it came after. The
 * connection is not closed here; the caller reads the body from the returned stream.
 */
package com.evlevan.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpURLConnectionUtil {
    /**
     * Charset for body bytes, URL encoding of form fields and reading replies in postForJson.
     */
    private static final String STRING_CODE_FORMATE = "UTF-8";
    public static final String TAG = HttpURLConnectionUtil.class.getName();
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String DELETE = "DELETE";

    public static final String TOKEN = "Access-Token";
    public static final String CONTENT_TYPE = "Content-type";
    public static final String HEADER_ACCEPT = "Accept";

    /* --------------- Posts the given fields as a form body to the server ------------------ */

    public static Response post(String url, String token, String contentType, HashMap<String, String> body) {
        Log.i(TAG, url);
        HttpURLConnection conn = null;
        Response response = null;
        try {
            URL webServiceUrl = new URL(url);

            conn = (HttpURLConnection) webServiceUrl.openConnection();
            Log.i(TAG, "connection open");
            conn.setRequestMethod(POST);

            if (token != null) {
                conn.setRequestProperty(TOKEN, token);
            }

            conn.setRequestProperty(CONTENT_TYPE, contentType);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            // With a null map no body is written, yet the request still goes out as a POST.
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                // Form-encodes the map, e.g. {device_uuid: "a b"} becomes "device_uuid=a+b", then
                // sends its UTF-8 bytes.
                byte[] outputInBytes = getBody(body).getBytes(STRING_CODE_FORMATE);
                os.write(outputInBytes);
                os.close();
            }

            // Opening the output stream above already connects, so this call only does work when
            // no body was written.
            conn.connect();
            Log.i(TAG, "Connection Connected");

            response = new Response();
            response.setStatusCode(conn.getResponseCode());
            Log.i(TAG, conn.getResponseCode() + "");

            // Only 200 counts as success: a 201 or 204 reply is read through the error stream,
            // which HttpURLConnection returns as null for non-error statuses and when the server
            // sent no error body.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                response.setInputStream(conn.getInputStream());
            } else {
                response.setInputStream(conn.getErrorStream());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /* --------------- Posts a raw body to the server and reads the "message" field from its JSON response body ------------------ */

    public static Response postForJson(String url, String token, String contentType, String model) {

        Log.i(TAG, url);
        HttpURLConnection conn = null;
        Response response = null;

        // Only spaces are escaped, as %20; post does not do this, so its URLs must arrive already
        // encoded.
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }

        try {
            URL webServiceUrl = new URL(url);

            conn = (HttpURLConnection) webServiceUrl.openConnection();
            Log.i(TAG, "Connection open");
            conn.setRequestMethod(POST);

            if (token != null) {
                conn.setRequestProperty(TOKEN, token);
            }

            conn.setRequestProperty(CONTENT_TYPE, contentType);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The model string is written as it is, so it must be non-null and already in the
            // format named by contentType.
            OutputStream os = conn.getOutputStream();
            byte[] outputInBytes = model.getBytes(STRING_CODE_FORMATE);
            os.write(outputInBytes);
            os.close();

            conn.connect();
            Log.i(TAG, "Connection Connected");

            response = new Response();
            response.setStatusCode(conn.getResponseCode());

            response.setInputStream(response.getStatusCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            // The error stream can be null, in which case no message is read and the Response
            // keeps a null stream.
            if (response.getInputStream() != null) {
                try {
                    // The "\A" delimiter matches only at input start, so next() returns the whole
                    // body as one token; an empty body throws NoSuchElementException, caught
                    // below.
                    String reaponseJson = new Scanner(response.getInputStream(), STRING_CODE_FORMATE).useDelimiter("\\A").next();
                    // The body is read for the message, so the response is handed on as a copy.
                    response.setInputStream(new ByteArrayInputStream(reaponseJson.getBytes(STRING_CODE_FORMATE)));
                    // The reply must be a JSON array whose first object has a "message" field,
                    // e.g. [{"message":"ok"}] sets the message to "ok"; on a parse error the
                    // message stays unset while the copied stream is kept.
                    JSONArray jsonArray = new JSONArray(reaponseJson);
                    String mesage = jsonArray.getJSONObject(0).getString("message");
                    response.setMessage(mesage);
                } catch (JSONException | NoSuchElementException e) {
                    e.printStackTrace();
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

	/*------------- Get body for Post --------------------*/

    private static String getBody(HashMap<String, String> hashMap) throws UnsupportedEncodingException {

        // Returns null for a null map, "" for an empty one, else key=value pairs joined by "&" in
        // HashMap iteration order, which need not match insertion order.
        String getPair = "";
        if (hashMap == null) {
            return null;
        } else {

            Set<String> eSet = hashMap.keySet();
            String key, getValue;
            Iterator<String> it = eSet.iterator();
            while (it.hasNext()) {
                // The pair text is empty only before the first pair, since each pair adds at least
                // "=", so the separator goes between pairs and never leads.
                if (!getPair.equals("")) {
                    getPair += "&";
                }

                key = it.next();
                getValue = hashMap.get(key);
                // String.valueOf turns a null value into the text "null", so a missing field is
                // sent as key=null instead of failing.
                getPair += URLEncoder.encode(key, STRING_CODE_FORMATE) + "=" + URLEncoder.encode(String.valueOf(getValue), STRING_CODE_FORMATE);
            }
        }

        return getPair;
    }

	/*------------- GET method used to fetch data ----------------*/

    public static Response get(String url, String token, String contentType) {
        Log.i(TAG, url);
        HttpURLConnection conn = null;
        Response response = null;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        try {
            URL webServiceUrl = new URL(url);

            conn = (HttpURLConnection) webServiceUrl.openConnection();
            Log.i(TAG, "Connection Open");
            conn.setRequestMethod(GET);

            if (token != null) {
                conn.setRequestProperty(TOKEN, token);
            }
            conn.setRequestProperty(CONTENT_TYPE, contentType);
            // No body is written for GET, yet the content type header is still set from the
            // argument.
            conn.setDoInput(true);

            conn.connect();
            Log.i(TAG, "Connection Connected");

            response = new Response();
            response.setStatusCode(conn.getResponseCode());
            Log.i(TAG, conn.getResponseCode() + "");
            response.setInputStream(response.getStatusCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Works like get but sends DELETE; the status and body stream are handled the same way.
     */
    public static Response delete(String url, String token, String contentType) {
        Log.i(TAG, url);
        HttpURLConnection conn = null;
        Response response = null;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        try {
            URL webServiceUrl = new URL(url);

            conn = (HttpURLConnection) webServiceUrl.openConnection();
            Log.i(TAG, "Connection Open");
            conn.setRequestMethod(DELETE);

            if (token != null) {
                conn.setRequestProperty(TOKEN, token);
            }
            conn.setRequestProperty(CONTENT_TYPE, contentType);
            conn.setDoInput(true);
            conn.connect();
            Log.i(TAG, "Connection Connected");

            response = new Response();
            response.setStatusCode(conn.getResponseCode());
            Log.i(TAG, conn.getResponseCode() + "");
            response.setInputStream(response.getStatusCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
}
