/*
 * Wraps a value with its runtime class name in parseType; by throws NullPointerException when
 * given null.
 */
package com.cyvitra.app.compts.http.gson;

public class AttachObject {

    public String parseType;
    public Object value;

    public static AttachObject by(Object obj) {
        AttachObject attachObject = new AttachObject();
        attachObject.parseType = obj.getClass().getName();
        attachObject.value = obj;
        return attachObject;
    }
}
