// Stand-in for Huawei Mobile Services push's message (com.huawei.hms:push, not served): the data
// payload as JSON text and an optional notification part.
package com.huawei.hms.push;

public class RemoteMessage {

    /** The notification part of a message: its body text. */
    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String data;
    private final Notification notification;

    public RemoteMessage(String data, Notification notification) {
        this.data = data == null ? "" : data;
        this.notification = notification;
    }

    /** The data payload, a JSON object as text ("" when there is none). */
    public String getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
