package com.evlevan.utils;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtility {

    private static final String TAG = StreamUtility.class.getName();

    /**
     * Reads the whole body and maps it to the model type. Returns null when the stream can't be
     * read or the JSON doesn't map.
     */
    public static Object mapResponseToModel(InputStream inputStream, TypeReference type) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            inputStream.close();
            return JsonUtil.convertJaksonJSONToModel(body.toString("UTF-8"), type);
        } catch (IOException e) {
            Log.e(TAG, "Unable to read the response", e);
        }
        return null;
    }
}
