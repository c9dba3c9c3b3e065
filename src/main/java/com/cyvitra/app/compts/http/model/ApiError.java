/*
 * Error body; Gson fills code and message from JSON keys of those names.
 */
package com.cyvitra.app.compts.http.model;

import java.io.Serializable;

public class ApiError implements Serializable {
    public int code;
    public String message;
}
