/*
 * A Gson exclusion strategy that drops, when writing JSON, each field whose @Expose has serialize
 * = false; fields without @Expose are written as usual.
 */
package com.cyvitra.app.compts.http.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/**
 * Leaves out of the written JSON a field marked @Expose(serialize = false).
 */
public class SerializationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // A field with no @Expose gives null here and so is always written.
        Expose expose = f.getAnnotation(Expose.class);
        return expose != null && !expose.serialize();
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
