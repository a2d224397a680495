// Stand-in for Umeng push (com.umeng.message): a push message as delivered by the push server.
package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * The message is a flat JSON object; the stand-ins read "title", "text" (notification body) and
 * "after_open" ("go_custom" for a custom action, anything else opens the app).
 */
public class UMessage {
    public String title;
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw != null ? raw : new JSONObject();
        this.title = this.raw.optString("title");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
