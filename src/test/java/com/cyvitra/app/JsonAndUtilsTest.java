/*
 * Tests the app's Gson setup and small helpers: HlgGson's exclusion and number rules, GsonUtil's
 * conversions, the pagination model, AttachObject, MD5Utils and InputStreamUtil. Each test builds
 * its input in memory and compares exact strings or values, so any change in formatting, field
 * naming or null handling shows up here.
 */
package com.cyvitra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cyvitra.app.compts.http.GsonUtil;
import com.cyvitra.app.compts.http.HlgGson;
import com.cyvitra.app.compts.http.gson.AttachObject;
import com.cyvitra.app.compts.http.model.HttpResponseWithPagination;
import com.cyvitra.app.compts.utils.InputStreamUtil;
import com.cyvitra.app.compts.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The JSON helpers and utilities as the app's network and bridge code use them. */
public class JsonAndUtilsTest {

    /**
     * Each field tests one rule: readOnly is read but not written, writeOnly is written but not
     * read, price and rate test decimal formatting, and extra tests the JSONObject adapter.
     */
    static class Model {
        @Expose(serialize = false)
        int readOnly;
        @Expose(deserialize = false)
        int writeOnly;
        Double price;
        Float rate;
        JSONObject extra;
    }

    static class Item {
        String name;
    }

    @Test
    public void hlgGsonAppliesExposeRulesTwoDecimalsAndJsonObjects() {
        Gson gson = HlgGson.get();
        Model model = new Model();
        model.readOnly = 1;
        model.writeOnly = 2;
        model.price = 3.14159;
        model.rate = 2.0f;
        Locale locale = Locale.getDefault();
        // Switches to a locale that writes a decimal comma, to show that the two-decimal output
        // still uses a dot.
        Locale.setDefault(Locale.GERMANY);
        // readOnly is left out, the null extra is not written, and both floating types come out as
        // quoted strings with two places: 3.14159 gives "3.14" and 2.0f gives "2.00".
        assertEquals("{\"writeOnly\":2,\"price\":\"3.14\",\"rate\":\"2.00\"}", gson.toJson(model));
        Locale.setDefault(locale);

        Model read = gson.fromJson("{\"readOnly\":5,\"writeOnly\":6,\"extra\":{\"k\":[1]}}", Model.class);
        assertEquals(5, read.readOnly);
        // writeOnly keeps its default 0 even though the JSON has 6.
        assertEquals(0, read.writeOnly);
        assertEquals("{\"k\":[1]}", read.extra.toString());
        try {
            // A JSON array where a JSONObject field is expected must fail with JsonParseException.
            gson.fromJson("{\"extra\":[1]}", Model.class);
            fail();
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void gsonUtilConvertsBetweenObjectsStringsAndJsonObjects() throws Exception {
        Item item = new Item();
        item.name = "a";
        JSONObject json = GsonUtil.toJson(item);
        assertEquals("a", json.getString("name"));
        try {
            // A list gives a JSON array, not an object, and toJson must report that as
            // JSONException.
            GsonUtil.toJson(Arrays.asList(1, 2));
            fail();
        } catch (JSONException expected) {
        }
        assertEquals("a", GsonUtil.fromJson(json, Item.class).name);
        assertEquals("b", GsonUtil.<Item>fromJson(new JSONObject("{\"name\":\"b\"}"), (java.lang.reflect.Type) Item.class).name);
        assertEquals("c", GsonUtil.fromJson("{\"name\":\"c\"}", Item.class).name);
        List<Item> items = GsonUtil.fromJson("[{\"name\":\"d\"}]", new TypeToken<List<Item>>() { }.getType());
        assertEquals("d", items.get(0).name);
        // An org.json JSONObject is serialized field by field, so its internal nameValuePairs map
        // shows up as a wrapping key.
        assertEquals("{\"nameValuePairs\":{\"to\":\"friend\"}}", GsonUtil.toJsonString(new JSONObject("{\"to\":\"friend\"}")));
    }

    @Test
    public void paginationDigestsAndStreams() throws Exception {
        // Snake-case keys such as per_page, current_page and is_skip land in camel-case fields.
        // last_offset needs a long, since 12345678901 is above the int maximum of 2147483647.
        HttpResponseWithPagination<List<Item>> page = new Gson().fromJson(
                "{\"data\":[{\"name\":\"x\"}],\"pagination\":{\"total\":9,\"per_page\":3,\"current_page\":2,"
                        + "\"last_page\":3,\"last_offset\":12345678901,\"is_skip\":1}}",
                new TypeToken<HttpResponseWithPagination<List<Item>>>() { }.getType());
        assertEquals("x", page.data.get(0).name);
        assertEquals(9, page.pagination.total);
        assertEquals(3, page.pagination.perPage);
        assertEquals(2, page.pagination.currentPage);
        assertEquals(3, page.pagination.lastPage);
        assertEquals(12345678901L, page.pagination.lastOffset);
        assertEquals(1, page.pagination.isSkip);
        // currentPageAll has no key in the JSON, so it keeps 0.
        assertEquals(0, page.pagination.currentPageAll);

        // AttachObject.by records the class name of its argument, here java.lang.String.
        assertEquals("java.lang.String", AttachObject.by("s").parseType);

        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.MD5Encode("abc", "UTF-8"));
        // For this ASCII input a null charset gives the same digest as UTF-8, and a null string
        // gives null instead of throwing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.MD5Encode("abc", null));
        assertNull(MD5Utils.MD5Encode(null, null));

        // 10000 bytes from a fixed seed, so every run uses the same data and the copy has enough
        // input to span several reads if its buffer is smaller.
        byte[] data = new byte[10000];
        new Random(1).nextBytes(data);
        assertArrayEquals(data, InputStreamUtil.toByteArray(new ByteArrayInputStream(data)));
        // An empty stream gives an empty array, not null.
        assertEquals(0, InputStreamUtil.toByteArray(new ByteArrayInputStream(new byte[0])).length);
    }
}
