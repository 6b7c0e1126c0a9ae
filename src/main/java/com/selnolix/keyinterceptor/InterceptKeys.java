/*
 * Holds the service's interception rules in one list. parse fills it from a rule set, addKeyParam
 * appends registrations, and deleteKeyParam removes them. Each rule's type tag comes from a
 * register-type string through typeOf. Every lookup compares tags, interceptor names and key
 * codes, and isApplied decides whether a rule's window scope covers a given package and class.
 * Lookups walk the list in insertion order, so getKeyParam returns the earliest match.
 */
package com.selnolix.keyinterceptor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every interception rule of the service, each KeyParam tagged with the register type it came
 * from: "default" from a rule set, "static" or "dynamic" from a registration.
 */
public final class InterceptKeys {

    private static final String REGISTER_TYPE_DEFAULT = "default";
    private static final String REGISTER_TYPE_STATIC = "static";
    private static final String REGISTER_TYPE_DYNAMIC = "dynamic";

    /**
     * The tags stored with setKeyParamType. KeyParam keeps -1 for a rule it could not read.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_STATIC = 1;
    private static final int TYPE_DYNAMIC = 2;
    private static final int TYPE_UNKNOWN = -1;

    private static final String GLOBAL_KEY = "android";

    /**
     * Insertion order is kept and duplicates are allowed: parse's default rules come first, then
     * registrations in the order they were added.
     */
    private List<KeyParam> keyParams = new ArrayList<KeyParam>();

    /**
     * Reads a rule set: a JSON array of rules in KeyParam's format, each kept as a "default" rule.
     * Null or empty text gives an empty set, and a rule that KeyParam refuses is left out.
     */
    public static InterceptKeys parse(String json) throws JSONException {
        InterceptKeys interceptKeys = new InterceptKeys();

        if (TextUtils.isEmpty(json)) {
            return interceptKeys;
        }

        JSONArray rules = new JSONArray(json);
        int size = rules.length();
        for (int i = 0; i < size; ++i) {
            KeyParam keyParam = KeyParam.parse(rules.optJSONObject(i));
            // Skips null results and rules tagged TYPE_UNKNOWN. Every other rule is retagged
            // TYPE_DEFAULT, overwriting the tag KeyParam gave it.
            if (null != keyParam && TYPE_UNKNOWN != keyParam.getKeyParamType()) {
                keyParam.setKeyParamType(TYPE_DEFAULT);
                interceptKeys.keyParams.add(keyParam);
            }
        }

        return interceptKeys;
    }

    private InterceptKeys() {

    }

    private static int typeOf(String registerType) {
        if (REGISTER_TYPE_DEFAULT.equals(registerType)) {
            return TYPE_DEFAULT;
        } else if (REGISTER_TYPE_STATIC.equals(registerType)) {
            return TYPE_STATIC;
        } else if (REGISTER_TYPE_DYNAMIC.equals(registerType)) {
            return TYPE_DYNAMIC;
        }
        // Any other string, including null (equals is called on the constant), gives TYPE_UNKNOWN.
        return TYPE_UNKNOWN;
    }

    /**
     * json is a KeyInterceptor's toJSONString. Returns false when KeyParam refuses it.
     */
    public boolean addKeyParam(String registerType, String json, boolean isNeedInPWM, int interceptType) {
        KeyParam keyParam = KeyParam.parse(json);
        if (null == keyParam || TYPE_UNKNOWN == keyParam.getKeyParamType()) {
            return false;
        }
        // The tag set next comes from registerType and replaces the one KeyParam parsed.
        keyParam.setKeyParamExtras(isNeedInPWM, interceptType);
        keyParam.setKeyParamType(typeOf(registerType));
        keyParams.add(keyParam);
        return true;
    }

    /**
     * Removes every rule of that type, name and key code, since the same rule may have been added
     * more than once. True when at least one went.
     */
    public boolean deleteKeyParam(String registerType, String interceptorName, int keyCode) {
        boolean deleted = false;
        Iterator<KeyParam> iterator = keyParams.iterator();
        while (iterator.hasNext()) {
            KeyParam keyParam = iterator.next();
            // typeOf is recomputed for every rule. Type, name and key code must all match, and
            // TextUtils.equals lets a null name match a null name.
            if (typeOf(registerType) == keyParam.getKeyParamType()
                    && TextUtils.equals(interceptorName, keyParam.getInterceptorName())
                    && keyCode == keyParam.getKeyCode()) {
                iterator.remove();
                deleted = true;
            }
        }
        return deleted;
    }

    /**
     * Ignores key codes and windows: any rule of that type and name counts.
     */
    public boolean hasKeyInterceptor(String interceptorName, String registerType) {
        for (KeyParam keyParam : keyParams) {
            if (typeOf(registerType) == keyParam.getKeyParamType()
                    && TextUtils.equals(interceptorName, keyParam.getInterceptorName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a rule of any type applies to that window and key code.
     */
    public boolean hasKeyParam(String packageName, String className, int keyCode) {
        for (KeyParam keyParam : keyParams) {
            if (isApplied(keyParam, packageName, className, keyCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first rule of that type and name that applies to that window and key code, else null.
     * A registration made by name alone uses the "default" rule of that name, so for "static" and
     * "dynamic" a "default" rule is found as well.
     */
    public KeyParam getKeyParam(String registerType, String interceptorName, String packageName,
            String className, int keyCode) {
        int type = typeOf(registerType);
        for (KeyParam keyParam : keyParams) {
            // Example: if a default rule "menu" sits before a static rule "menu" for the same key,
            // getKeyParam("static", "menu", ...) returns the default one, because it comes first
            // in the list.
            if ((type == keyParam.getKeyParamType() || TYPE_DEFAULT == keyParam.getKeyParamType())
                    && TextUtils.equals(interceptorName, keyParam.getInterceptorName())
                    && isApplied(keyParam, packageName, className, keyCode)) {
                return keyParam;
            }
        }
        return null;
    }

    /**
     * A rule without a scope applies to every window. Otherwise the window is in its scope when,
     * for some index, the package and the class each match or are "android"; a rule marked with
     * "!" applies to the windows outside its scope.
     */
    private static boolean isApplied(KeyParam keyParam, String packageName, String className, int keyCode) {
        // The key code is checked first, so the scope arrays are only read for rules on this key.
        if (keyCode != keyParam.getKeyCode()) {
            return false;
        }
        String[] packageNames = keyParam.getPackageName();
        String[] classNames = keyParam.getClassName();
        // A missing array on either side means no scope, and the rule applies whatever isInSection
        // says.
        if (null == packageNames || null == classNames) {
            return true;
        }
        boolean inScope = false;
        // Both arrays are read at the same index, so classNames must be at least as long as
        // packageNames.
        for (int i = 0; i < packageNames.length; ++i) {
            if ((GLOBAL_KEY.equals(packageNames[i]) || packageNames[i].equals(packageName))
                    && (GLOBAL_KEY.equals(classNames[i]) || classNames[i].equals(className))) {
                inScope = true;
                break;
            }
        }
        // Example: take a rule scoped to com.example with class "android" and isInSection false.
        // For a window in com.example, inScope is true, so the rule does not apply; for com.other
        // it does.
        return inScope == keyParam.isInSection();
    }
}
