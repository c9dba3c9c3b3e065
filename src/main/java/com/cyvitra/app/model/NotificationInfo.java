/*
 * Gson-read model of a push payload; MainActivity receives it from the push bus and hands it to
 * PushNotificationManager for display.
 */
package com.cyvitra.app.model;

/**
 * A pass-through push payload, e.g. {"msgType":5,"title":"T","body":"B"}.
 */
public class NotificationInfo {
    private int msgType;
    private String title;
    private String body;

    public int getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
