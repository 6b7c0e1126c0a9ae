/*
 * Describes an Android intent read from JSON and launches it on demand. parse fills the fields,
 * turning flag names into Intent constants by reflection and copying extras as strings. invoke
 * then builds an Intent from those fields and hands it to the parsed KeyIntentType for delivery.
 * Nothing is sent unless a known type name was parsed. Parsing never throws, and malformed JSON
 * leaves every field null.
 */
package com.selnolix.keyinterceptor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeyIntent {

    private static final String KEY_ACTION = "action";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_CLASS_NAME = "className";
    private static final String KEY_TYPE = "type";
    private static final String KEY_FLAG = "flags";
    private static final String KEY_EXTRA = "extras";

    private String action;
    private String packageName;
    private String className;
    private KeyIntentType type;
    private List<Integer> flags;
    private ContentValues extras;

    public static KeyIntent parse(JSONObject object) {
        return parse((null == object) ? "" : object.toString());
    }

    public static KeyIntent parse(String json) {
        KeyIntent keyIntent = new KeyIntent();

        if (TextUtils.isEmpty(json)) {
            return keyIntent;
        }

        try {
            JSONObject intent = new JSONObject(json);
            if (null != intent) {
                // A missing key already yields an empty string from optString.
                // parseStringMaybeNull also turns a JSON null into an empty string.
                keyIntent.action = Utility.parseStringMaybeNull(intent.optString(KEY_ACTION));
                keyIntent.packageName = Utility.parseStringMaybeNull(intent.optString(KEY_PACKAGE_NAME));
                keyIntent.className = Utility.parseStringMaybeNull(intent.optString(KEY_CLASS_NAME));
                String typeName = Utility.parseStringMaybeNull(intent.optString(KEY_TYPE));
                if (!TextUtils.isEmpty(typeName)) {
                    // The type name is matched case-insensitively. An English-locale upper-casing
                    // keeps the result the same on every device locale. An unknown name leaves
                    // the type unset.
                    try {
                        keyIntent.type = KeyIntentType.valueOf(typeName.toUpperCase(Locale.ENGLISH));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                // Each element names an Intent constant, such as FLAG_ACTIVITY_CLEAR_TOP. The list
                // keeps one entry per element, in order.
                JSONArray intentFlag = intent.optJSONArray(KEY_FLAG);
                if (null != intentFlag) {
                    int size = intentFlag.length();
                    keyIntent.flags = new ArrayList<Integer>(size);
                    for (int i = 0; i < size; ++i) {
                        // An unknown name, or a field that is not an int, resolves to 0. That adds
                        // no bits when the flags are applied.
                        int flag = reflectActivityFlag(intentFlag.optString(i));
                        keyIntent.flags.add(Integer.valueOf(flag));
                    }
                }

                // Every extra is stored in its string form, so numbers and booleans reach the
                // intent as strings. Example: {"count": 3} becomes the string extra "3".
                JSONObject intentExtra = intent.optJSONObject(KEY_EXTRA);
                if (null != intentExtra) {
                    Iterator<String> keys = intentExtra.keys();
                    keyIntent.extras = new ContentValues();
                    while (keys.hasNext()) {
                        String extraKey = keys.next();
                        keyIntent.extras.put(extraKey, intentExtra.optString(extraKey));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyIntent;
    }

    private static int reflectActivityFlag(String flagName) {
        int flag = 0;
        try {
            // getField finds only public fields. The constant is static, so it is read with a null
            // receiver.
            Field field = Intent.class.getField(flagName);
            flag = field.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return flag;
    }

    private KeyIntent() {

    }

    public void invoke(Context context) {
        if ((null != type)) {
            Intent intent = createIntent();
            // Starting an activity from a non-activity context requires a new task, and the reset
            // flag is added with it. Both flags are added for service and broadcast types as well.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            type.invoke(context, intent);
        }
    }

    private Intent createIntent() {
        Intent intent = new Intent();

        if (!TextUtils.isEmpty(getAction())) {
            intent.setAction(getAction());
        }

        // A class name counts only together with a package name. Both together pin an explicit
        // component, and a class name alone is ignored.
        if (!TextUtils.isEmpty(getPackageName())) {
            intent.setPackage(getPackageName());

            if (!TextUtils.isEmpty(getClassName())) {
                intent.setClassName(getPackageName(), getClassName());
            }
        }

        // Flags are OR-ed in, so duplicates and zero entries have no effect.
        if (null != getFlags() && !getFlags().isEmpty()) {
            for (Integer flag : getFlags()) {
                intent.addFlags(flag);
            }
        }

        if (null != getExtras() && 0 != getExtras().size()) {
            Set<String> keys = getExtras().keySet();
            for (String key : keys) {
                // The extras were stored as strings during parsing, so getAsString returns each
                // value as it was read.
                intent.putExtra(key, getExtras().getAsString(key));
            }
        }

        return intent;
    }

    public String getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public KeyIntentType getType() {
        return type;
    }

    public List<Integer> getFlags() {
        return flags;
    }

    public ContentValues getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(KeyIntent.class.getSimpleName());
        sb.append("{\n");
        sb.append("\"action\" : ").append(action).append("\n");
        sb.append("\"packageName\" : ").append(packageName).append("\n");
        sb.append("\"className\" : ").append(className).append("\n");
        sb.append("\"type\" : ").append(type).append("\n");
        sb.append("\"flag\" : [");
        if (null != flags) {
            for (Integer flag : flags) {
                sb.append("0x");
                String hex = Integer.toHexString(flag);
                int hexLength = hex.length();
                // Each flag prints as eight hex digits, zero-padded on the left. Example: 0x4000
                // gives "4000", four characters, so four zeros are added and it prints as
                // 0x00004000.
                if (8 > hexLength) {
                    for (int i = hexLength; i < 8; ++i) {
                        sb.append("0");
                    }
                }
                sb.append(hex).append(" ");
            }
        }
        sb.append("]").append("\n");

        sb.append("\"extra\" : {");
        if (null != extras) {
            for (String key : extras.keySet()) {
                sb.append("\"").append(key).append("\"").append(":").append("\"").append(extras.getAsString(key)).append("\"").append(" ");
            }
        }
        sb.append("}\n");

        sb.append("}\n");

        return sb.toString();
    }


}
