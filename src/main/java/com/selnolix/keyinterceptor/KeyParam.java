/*
 * Parses one interception rule: a key code, a list of key actions, and an optional scope of
 * package and class names that the rule covers or excludes. The scope arrives as two
 * semicolon-separated strings, which are split into arrays paired by index. A leading ! on either
 * string marks the scope as an exclusion. Two settings and a type value do not come from the JSON
 * and are set afterwards through setters. parse returns null when the two scope lists cannot be
 * paired. Otherwise it returns an object, even for empty or malformed input.
 */
package com.selnolix.keyinterceptor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeyParam {

    private static final String KEY_INTERCEPTOR_NAME = "interceptorName";

    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_CLASS_NAME = "className";

    private static final String KEY_KEY_CODE = "keyCode";

    private static final String KEY_KEY_ACTIONS = "keyActions";

    private String interceptorName;
    private int interceptType;
    private String[] packageName;
    private String[] className;
    private int keyCode;
    private boolean isNeedInPWM;

    private List<KeyAction> keyActions;

    private boolean isInSection;

    private static final String GLOBAL_KEY = "android";

    private int keyParamType;

    public static KeyParam parse(JSONObject object) {
        return parse((null == object) ? "" : object.toString());
    }

    public static KeyParam parse(String json) {
        KeyParam keyParam = new KeyParam();

        if (TextUtils.isEmpty(json)) {
            return keyParam;
        }
        try {
            JSONObject object = new JSONObject(json);

            String packageNameStrs = Utility.parseStringMaybeNull(object.optString(KEY_PACKAGE_NAME));
            String classNameStrs = Utility.parseStringMaybeNull(object.optString(KEY_CLASS_NAME));

            // If either scope string is empty, both arrays stay null and isInSection stays false.
            if (TextUtils.isEmpty(packageNameStrs) || TextUtils.isEmpty(classNameStrs)) {
                keyParam.packageName = null;
                keyParam.className = null;
            } else {
                // A ! on either string turns the whole rule into an exclusion and is stripped from
                // whichever string carries it. Example: "!com.a;com.b" with "android" excludes
                // com.a and com.b.
                if (('!' == packageNameStrs.charAt(0)) || ('!' == classNameStrs.charAt(0))) {
                    keyParam.isInSection = false;
                    if ('!' == packageNameStrs.charAt(0)) {
                        packageNameStrs = packageNameStrs.substring(1);
                    }
                    if ('!' == classNameStrs.charAt(0)) {
                        classNameStrs = classNameStrs.substring(1);
                    }
                } else {
                    keyParam.isInSection = true;
                }

                keyParam.packageName = packageNameStrs.split(";");
                keyParam.className = classNameStrs.split(";");

                // The arrays must pair by index. A lone class name of android widens to one
                // android entry per package, so packages a;b;c give classes android, android,
                // android. Any other length mismatch rejects the whole rule.
                if (keyParam.className.length != keyParam.packageName.length) {
                    if ((1 == keyParam.className.length) && (keyParam.className[0].equals(GLOBAL_KEY))) {
                        keyParam.className = new String[keyParam.packageName.length];
                        for (int i = 0; i < keyParam.className.length; ++i) {
                            keyParam.className[i] = GLOBAL_KEY;
                        }
                    } else {
                        return null;
                    }
                }
            }

            keyParam.interceptorName = Utility.parseStringMaybeNull(object.optString(KEY_INTERCEPTOR_NAME));

            // A missing or non-numeric key code becomes -1.
            keyParam.keyCode = object.optInt(KEY_KEY_CODE, -1);

            keyParam.keyActions = new ArrayList<KeyAction>();

            JSONArray keyActions = object.optJSONArray(KEY_KEY_ACTIONS);
            if (null != keyActions) {
                int size = keyActions.length();
                for (int i = 0; i < size; ++i) {
                    // optJSONObject gives null for an element that is not an object, and
                    // KeyAction.parse turns null into a default action. The list therefore keeps
                    // one entry per array element.
                    keyParam.keyActions.add(KeyAction.parse(keyActions.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so every parsed field stays at its
            // default and keyActions stays null. The type -1 marks this case, while a parsed rule
            // keeps 0 until setKeyParamType is called.
            keyParam.keyParamType = -1;
            e.printStackTrace();
        }

        return keyParam;
    }

    private KeyParam() {

    }

    /**
     * parse never sets these two values, so they stay false and 0 until this is called.
     */
    public void setKeyParamExtras(boolean isneedinpwm, int intercepttype) {
        isNeedInPWM = isneedinpwm;
        interceptType = intercepttype;
    }

    public void setKeyParamType(int type) {
        keyParamType = type;
    }

    public boolean isInSection() {
        return isInSection;
    }

    public int getKeyParamType() {
        return keyParamType;
    }

    public String getInterceptorName() {
        return interceptorName;
    }

    public String[] getPackageName() {
        return packageName;
    }

    public String[] getClassName() {
        return className;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getInterceptType() {
        return interceptType;
    }

    public boolean isNeedInPWM() {
        return isNeedInPWM;
    }

    public List<KeyAction> getKeyActions() {
        return keyActions;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");

        sb.append("\"interceptorName\" : ").append(interceptorName).append("\n");

        // A rule without a scope writes null for both lists.
        if (null == packageName || null == className) {
            sb.append("\"packageName\" : null\n").append("\"className\" : null\n");
        } else {
            sb.append("\"packageName\" : ");
            // When the scope excludes, the ! prefix is written on both lines, even if the input
            // had it on only one.
            if (!isInSection) {
                sb.append("!");
            }
            // Joins all but the last entry with ";" and then appends the last one. The arrays are
            // non-empty, because split returns at least one element.
            for (int i = 0; i < packageName.length - 1; ++i) {
                sb.append(packageName[i]).append(";");
            }
            sb.append(packageName[packageName.length - 1]).append("\n");

            sb.append("\"className\" : ");
            if (!isInSection) {
                sb.append("!");
            }
            for (int i = 0; i < className.length - 1; ++i) {
                sb.append(className[i]).append(";");
            }
            sb.append(className[className.length - 1]).append("\n");
        }

        sb.append("\"keyCode\" : ").append(keyCode).append("\n");

        sb.append("[\n");
        if (null != keyActions) {
            for (KeyAction keyAction : keyActions) {
                sb.append(keyAction.toString());
            }
        }
        sb.append("]\n");

        sb.append("}\n");
        return sb.toString();
    }

}
