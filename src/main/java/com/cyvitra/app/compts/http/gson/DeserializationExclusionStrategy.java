/*
 * A Gson exclusion strategy that skips, when reading JSON, each field whose @Expose has
 * deserialize = false; fields without @Expose are read as usual.
 */
package com.cyvitra.app.compts.http.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/**
 * Never reads from JSON a field marked @Expose(deserialize = false).
 */
public class DeserializationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // A field with no @Expose gives null here and so is never skipped.
        Expose expose = f.getAnnotation(Expose.class);
        return expose != null && !expose.deserialize();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
