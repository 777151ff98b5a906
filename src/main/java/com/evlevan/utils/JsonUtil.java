/*
 * Converts between objects and JSON text with Jackson, using a new ObjectMapper on each call. Each
 * method logs a failure and returns null, so callers must treat null as a failed conversion.
 */
package com.evlevan.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtil {
	
	private static final String TAG = JsonUtil.class.getName();
	
	public static String toJson(Object object) {
		
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(object);
		} catch (JsonGenerationException e) {
			Log.e(TAG, "Error in Converting Model to Json", e);		
		} catch (JsonMappingException e) {
			Log.e(TAG, "Error in Converting Model to Json", e);
		} catch (IOException e) {
			Log.e(TAG, "Error in Converting Model to Json", e);			
		}
		return null;
	}
	
	/**
	 * The result is typed Object, so callers cast it to the requested class.
	 */
	public static <T> Object toModel(String json, Class<T> object) {
		 
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.readValue(json, object);
		} catch (JsonGenerationException e) {
			Log.e(TAG,"Error in Converting JSON to Model", e);
		} catch (JsonMappingException e) {
			Log.e(TAG,"Error in Converting JSON to Model", e);
		} catch (IOException e) {
			Log.e(TAG,"Error in Converting JSON to Model", e);
		}
		return null;	 		
	}
	
	/**
	 * Takes a TypeReference for generic targets such as a list of models, where a Class alone
	 * loses the element type; the result still needs a cast.
	 */
	public static <T> Object convertJaksonJSONToModel(String json, TypeReference type) {
		 
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.readValue(json, type);
		} catch (JsonGenerationException e) {
			Log.e(TAG,"Error in json generation",e);
		} catch (JsonMappingException e) {
			Log.e(TAG,"Error in convert json to model",e);
		} catch (IOException e) {
			Log.e(TAG,"Input Output Exception",e);
		}
		return null;	 		
	}
}
