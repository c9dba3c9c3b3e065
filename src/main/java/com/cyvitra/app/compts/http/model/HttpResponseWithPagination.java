/*
 * Generic envelope for paged results: a payload of type T beside a Pagination block. Gson maps
 * snake_case JSON keys to camelCase fields through @SerializedName, while total has no annotation
 * and matches by its own name; the annotation strings, not the field names, must match the server
 * keys.
 */
package com.cyvitra.app.compts.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * description：有分页的响应数据
 */
public class HttpResponseWithPagination<T> implements Serializable {
    public T data;
    public Pagination pagination;

    public static class Pagination implements Serializable {
        /**
         * total : 1
         * per_page : 1
         * current_page : 1
         * current_page_all : 1
         * last_page : 1
         * last_offset : 0
         * current_offset : 0
         * is_skip : 1
         */
        public int total;
        @SerializedName("per_page")
        public int perPage;
        @SerializedName("current_page")
        public int currentPage;
        @SerializedName("current_page_all")
        public int currentPageAll;
        @SerializedName("last_page")
        public int lastPage;
        /**
         * Offsets are long, while the page counters are int.
         */
        @SerializedName("last_offset")
        public long lastOffset;
        @SerializedName("current_offset")
        public long currentOffset;
        @SerializedName("is_skip")
        public int isSkip;
    }
}
