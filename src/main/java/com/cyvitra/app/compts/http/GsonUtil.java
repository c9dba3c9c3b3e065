/*
 * Converts between Java objects, JSON strings and org.json JSONObject values with a fresh default
 * Gson on each call. None of the adapters or exclusion strategies in HlgGson apply here, and
 * JSONObject inputs are turned into text with toString before parsing.
 */
package com.cyvitra.app.compts.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {

    public static JSONObject toJson(Object object) throws JSONException {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(object);
        // Throws JSONException when the Gson output is not a JSON object, such as for a String,
        // number or list argument.
        return new JSONObject(json);
    }

    /**
     * An org.json JSONObject comes out with its fields under nameValuePairs.
     */
    public static String toJsonString(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T fromJson(JSONObject jsonObject, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), clazz);
    }

    public static <T> T fromJson(JSONObject jsonObject, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
