/*
 * Holds one shared Gson, built once when the class loads, that applies separate exclusion
 * strategies for writing and reading, writes boxed Double and Float values as two-decimal strings,
 * and reads any JSON element into an org.json JSONObject. Callers reach it only through get, and
 * every caller shares the same instance.
 */
package com.cyvitra.app.compts.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.cyvitra.app.compts.http.gson.DeserializationExclusionStrategy;
import com.cyvitra.app.compts.http.gson.SerializationExclusionStrategy;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HlgGson {

    /**
     * Created eagerly, so create runs once when the class loads, and the private constructor keeps
     * other code from building a second instance.
     */
    private static final HlgGson INSTANCE = new HlgGson();
    Gson mGson;

    private HlgGson() {
        mGson = create();
    }

    public static Gson get() {
        return INSTANCE.mGson;
    }

    protected Gson create() {
        GsonBuilder builder = new GsonBuilder();
        builder.addSerializationExclusionStrategy(new SerializationExclusionStrategy());
        builder.addDeserializationExclusionStrategy(new DeserializationExclusionStrategy());

        builder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext
                    context) {
                // Boxed values are written as JSON strings with two decimals, not as numbers, and always
                // with a dot whatever the device locale. For example, 3.14159 becomes "3.14" and 2.0
                // becomes "2.00".
                return new JsonPrimitive(String.format(Locale.US, "%1$.2f", src));
            }
        });
        builder.registerTypeAdapter(Float.class, new JsonSerializer<Float>() {
            @Override
            public JsonElement serialize(Float src, Type typeOfSrc, JsonSerializationContext
                    context) {
                // Same format as the Double adapter, so 1.5f becomes "1.50".
                return new JsonPrimitive(String.format(Locale.US, "%1$.2f", src));
            }
        });

        // Only reading is adapted; writing a JSONObject still goes through Gson's default
        // handling.
        builder.registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
            @Override
            public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
                    context) throws JsonParseException {
                try {
                    // Re-parses the element's JSON text, so a JSON array or primitive fails in the
                    // JSONObject constructor and surfaces as JsonParseException.
                    return new JSONObject(json.toString());
                } catch (JSONException e) {
                    throw new JsonParseException(e);
                }
            }
        });
        return builder.create();
    }
}
