/*
 * Parses one key action from JSON into an immutable object: which key phase it applies to, the
 * result the handler reports, and an intent to fire. Parsing never throws. Empty or malformed
 * input leaves the fields at their defaults, which read as down phase and forward result with no
 * intent.
 */
package com.selnolix.keyinterceptor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyAction {

    private static final String KEY_ACTION = "action";
    private static final String KEY_ACTION_DOWN = "ACTION_DOWN";
    private static final String KEY_ACTION_UP = "ACTION_UP";

    private static final String KEY_HANDLED = "handled";
    private static final String FINISH_HANDLED_VALUE = "true";
    private static final String WAIT_FEED_BACK_VALUE = "wait";
    private static final String FORWARD_VALUE = "false";

    private static final String KEY_INTENT = "intent";

    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;

    private static final int FINISH_HANDLED = 1;
    private static final int WAIT_FEED_BACK = 2;
    private static final int FORWARD = 0;

    private int action;
    private int result;
    private KeyIntent intent;

    /**
     * A null object becomes an empty string, so both overloads share one path and return a default
     * object.
     */
    public static KeyAction parse(JSONObject object) {
        return parse((null == object) ? "" : object.toString());
    }

    public static KeyAction parse(String json) {
        KeyAction keyAction = new KeyAction();

        if (TextUtils.isEmpty(json)) {
            return keyAction;
        }

        try {
            JSONObject object = new JSONObject(json);

            if (null == object) {
                return keyAction;
            }

            String actionName = Utility.parseStringMaybeNull(object.optString(KEY_ACTION));
            // Only the text ACTION_DOWN, in any case, selects down. Anything else becomes up,
            // including a missing field. Example: "action_down" gives 0 and "" gives 1. Empty
            // input instead keeps the default 0.
            keyAction.action = KEY_ACTION_DOWN.equalsIgnoreCase(actionName) ? ACTION_DOWN : ACTION_UP;

            // The handled value true means finished and wait means waiting for feedback. The value
            // false, any other text or a missing field all mean forward.
            String handle = object.optString(KEY_HANDLED);
            if (FINISH_HANDLED_VALUE.equalsIgnoreCase(handle)) {
                keyAction.result = FINISH_HANDLED;
            } else if (WAIT_FEED_BACK_VALUE.equalsIgnoreCase(handle)) {
                keyAction.result = WAIT_FEED_BACK;
            } else if (FORWARD_VALUE.equalsIgnoreCase(handle)) {
                keyAction.result = FORWARD;
            } else {
                keyAction.result = FORWARD;
            }

            // optString returns a nested object as its JSON text, so the intent may be an object
            // or a string holding one. An absent field still gives a KeyIntent with every field
            // null, not a null intent.
            keyAction.intent = KeyIntent.parse(Utility.parseStringMaybeNull(object.optString(KEY_INTENT)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyAction;
    }


    private KeyAction() {

    }

    public int getAction() {
        return action;
    }

    public int getResult() {
        return result;
    }

    public KeyIntent getIntent() {
        return intent;
    }

    @Override
    public String toString() {
        // Builds JSON-like text for logs. Values are unquoted, so the output is not parseable
        // JSON.
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");

        sb.append("\"action\" : ").append((ACTION_DOWN == action) ? KEY_ACTION_DOWN : KEY_ACTION_UP).append("\n");

        if (FORWARD == result) {
            sb.append("\"result\" : ").append("FORWARD");
        } else if (FINISH_HANDLED == result) {
            sb.append("\"result\" : ").append("FINISH_HANDLED");
        } else if (WAIT_FEED_BACK == result) {
            sb.append("\"result\" : ").append("WAIT_FEED_BACK");
        } else {
            sb.append("\"result\" : ").append(FORWARD_VALUE);
        }

        sb.append("\n");

        sb.append(String.valueOf(intent));

        sb.append("}\n");
        return sb.toString();
    }

}
