/*
 * Describes one key-interception rule and moves it between a builder API, a ';;'-separated save
 * string, JSON text and an Android Parcel. The rule holds a key code, the target activities, one
 * or two key actions with whether each is consumed and an optional intent, a conflict policy and a
 * trigger type. Setters validate their input and record the outcome in a six-bit check number, and
 * getErrorMessage turns each cleared bit into a message, so an instance is well formed only when
 * all six bits are set. The nested KeyIntent uses the same scheme with its own bits and its own
 * ';'-separated record, which becomes one field of the outer save string and parcel. Load and
 * parcel-read paths use private constructors that preset every check bit and assign fields
 * directly, so their field order must stay in step with getSaveString and writeToParcel.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 项目名称：Interceptor
 * 类名称：KeyInterceptor
 * 功能描述：需要拦截的按键的抽象对象
 */
public class KeyInterceptor implements Parcelable {
    /**
     * Each constant carries the outer ACTION_DOWN or ACTION_UP text, and that text, not the enum,
     * is what setActions stores and compares and what ends up in the save string and parcel.
     */
    public static enum ActionEnum {
        DOWN(ACTION_DOWN), UP(ACTION_UP);
        private String value;

        ActionEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Wraps whether an action is consumed as the text "true" or "false", which setActions stores
     * in mHandled1 and mHandled2.
     */
    public static enum ActionHandleEnum {
        HANDLED(KeyInterceptor.HANDLED), NOT_NANDLED(KeyInterceptor.NOT_NANDLED);

        private String value;

        ActionHandleEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The integer codes, not the constants, are stored in mInterceptType and compared by value in
     * setActions, setInterceptType and setInterceptInPhoneWindowManager; they are written as
     * numbers in the save string and parcel, so a changed code no longer matches values loaded
     * from earlier save strings.
     */
    public static enum InterceptTypeEnum {
        COMMON_INTERCEPT(1000), SERIAL_INTERCEPT(2000), LONG_PRESS_ONLY(3000), SHORT_PRESS_ONLY(
                4000);

        private int value;

        InterceptTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Its code goes into mConflictHandle through setConflictHandle and is read back by
     * getConflictHandle; within this class it is only stored and serialized.
     */
    public static enum CustomConflictHandleEnum {
        THROW_EXCEPTION(1000), REPLACE_CONFLICT_INTERCEPTOR(2000);
        private int value;

        CustomConflictHandleEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An intent to launch when an action fires, described by package, class, kind, optional
     * action, flags and extras; its save string is one ';'-separated record that becomes a single
     * field of the outer save string, and toJSONString yields an "intent" member for the outer
     * JSON.
     */
    public static class KeyIntent {
        /**
         * A single ';' between the six saved fields; it never matches the outer ';;' separator, so
         * the record survives the outer split as one field.
         */
        private static final String DECOLLATOR = ";";

        /**
         * Supplies the text stored in type; a null type is what marks an empty placeholder intent
         * in getSaveString and toJSONString.
         */
        public static enum IntentTypeEnum {
            ACTIVITY("activity"), SERVICE("service"), BROADCAST("broadcast");

            private String value;

            IntentTypeEnum(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        private String action;
        private String packageName;
        private String className;
        private String type;
        private String[] flags;
        private String[] extras;

        /**
         * Validation bits: bit 5 packageName, bit 4 className, bit 3 type, bit 2 action, bit 1
         * flags, bit 0 extras; a set bit means valid, and getErrorMessage reports only bits 5, 4,
         * 3 and 0 because the setters for bits 2 and 1 accept any input.
         */
        private int checkNum;

        /**
         * Builds one line per cleared reported bit; an empty result is what setActions takes as a
         * valid intent. Example: checkNum 0x3E has only bit 0 clear and gives just the extras
         * line.
         */
        private String getErrorMessage() {
            String errorMessge = "";
            if (0 == (checkNum & 1 << 5)) {
                errorMessge += "Intent定义错误:packageName不能为null\n";
            }
            if (0 == (checkNum & 1 << 4)) {
                errorMessge += "Intent定义错误:className不能为null\n";
            }
            if (0 == (checkNum & 1 << 3)) {
                errorMessge += "Intent定义错误:intentType不能为null\n";
            }
            if (0 == (checkNum & 1)) {
                errorMessge += "Intent定义错误:extras值定义不规范\n";
            }
            return errorMessge;
        }

        /**
         * Empty placeholder: type stays null, so it saves as "null" and prints all-null JSON, and
         * checkNum 0x3F makes getErrorMessage empty; setActions uses it when no intent is given
         * and loadString fills it field by field.
         */
        private KeyIntent() {
            type = null;
            checkNum = 0x3F;
        }

        public KeyIntent(String packageName, String className) {
            // Starts at zero so each bit is set only by a setter or the checks below; the setters
            // run first, giving bits 3, 2, 1 and 0 their initial values before the name checks.
            checkNum = 0;
            this.packageName = packageName;
            this.className = className;
            // Defaults to an activity intent with no action, flags or extras, which callers can
            // override through the chained setters.
            setIntentType(IntentTypeEnum.ACTIVITY);
            setAction(null);
            setFlags();
            setExtras();

            if (null == packageName) {
                // 0x1f clears only bit 5, so getErrorMessage reports the missing package.
                checkNum &= 0x1f;
            } else {
                checkNum |= 1 << 5;
            }
            if (null == className) {
                // 0x2f clears only bit 4, so getErrorMessage reports the missing class.
                checkNum &= 0x2f;
            } else {
                checkNum |= 1 << 4;
            }
        }

        public KeyIntent setIntentType(IntentTypeEnum intentType) {
            // A null type clears bit 3 through mask 0x37 and keeps any type set earlier.
            if (null == intentType) {
                checkNum &= 0x37;
            } else {
                type = intentType.getValue();
                checkNum |= 1 << 3;
            }
            return this;
        }

        /**
         * Any action, including null, is accepted; null is saved as the text "null" and emitted as
         * JSON null.
         */
        public KeyIntent setAction(String action) {
            this.action = action;
            checkNum |= 1 << 2;
            return this;
        }

        /**
         * Both null and an empty argument list store null, which saves as "null" and prints as an
         * empty JSON array; bit 1 is set in every case.
         */
        public KeyIntent setFlags(String... flags) {
            if (null == flags) {
                this.flags = null;
            } else {
                if (0 < flags.length) {
                    this.flags = flags;
                } else {
                    this.flags = null;
                }
            }
            checkNum |= 1 << 1;
            return this;
        }

        /**
         * Each extra must be a JSON-style member with exactly one ':' and a key wrapped in double
         * quotes, because extrasToJSONString pastes them unchanged between braces. Example: "id":7
         * splits into "id" and 7 and passes, id:7 fails the quote check, and "t":"a:b" fails
         * because it splits into three parts.
         */
        public KeyIntent setExtras(String... extras) {
            // Bit 0 is cleared first, so any early return below leaves it clear and keeps the
            // previous extras array.
            checkNum &= 0x3e;
            if (null == extras) {
                this.extras = null;
                checkNum |= 1;
                return this;
            } else {
                if (0 < extras.length) {
                    for (String extra : extras) {
                        String[] strs = extra.split(":");
                        if (2 != strs.length) {
                            return this;
                        } else {
                            if (strs[0].isEmpty() || strs[0].charAt(0) != '\"') {
                                return this;
                            }
                            if (strs[0].charAt(strs[0].length() - 1) != '\"') {
                                return this;
                            }
                        }
                    }
                    this.extras = extras;
                    checkNum |= 1;
                } else {
                    this.extras = null;
                    checkNum |= 1;
                }
            }
            return this;
        }

        /**
         * Produces action;package;class;type;flags;extras with flags and extras each joined by
         * ','. Example: an activity intent for p and C with no action, flags A and B and no extras
         * saves as null;p;C;activity;A,B;null.
         */
        public String getSaveString() {
            // A placeholder intent saves as the single word "null", which loadString recognises as
            // a one-field record.
            if (null == type) {
                return "null";
            }
            StringBuffer sb = new StringBuffer();
            if (null != action) {
                sb.append(action).append(DECOLLATOR);
            } else {
                sb.append("null").append(DECOLLATOR);
            }
            sb.append(packageName).append(DECOLLATOR);
            sb.append(className).append(DECOLLATOR);
            sb.append(type).append(DECOLLATOR);
            int i;
            if (null != flags) {
                if (2 <= flags.length) {
                    // Appends every flag but the last with ',' and then the last with the field
                    // separator; i ends at length-1 after the loop, so flags[i] is the final
                    // element.
                    for (i = 0; i <= flags.length - 2; i++) {
                        sb.append(flags[i]).append(",");
                    }
                    sb.append(flags[i]).append(DECOLLATOR);
                } else {
                    sb.append(flags[0]).append(DECOLLATOR);
                }
            } else {
                sb.append("null").append(DECOLLATOR);
            }
            if (null != extras) {
                if (2 <= extras.length) {
                    for (i = 0; i <= extras.length - 2; i++) {
                        sb.append(extras[i]).append(",");
                    }
                    sb.append(extras[i]);
                } else {
                    sb.append(extras[0]);
                }
            } else {
                sb.append("null");
            }
            return sb.toString();
        }

        /**
         * Splits on ';' and assigns fields by position, so the order must match getSaveString; no
         * setter runs, so checkNum stays 0x3F from the private constructor and nothing is
         * revalidated. A null str or a record with fewer than six fields throws inside the try and
         * yields null.
         */
        public static KeyIntent loadString(String str) {
            KeyIntent keyIntent = null;
            try {
                String[] member = str.split(DECOLLATOR);
                keyIntent = new KeyIntent();
                if (1 == member.length && member[0].equals("null")) {
                    keyIntent.action = null;
                    keyIntent.packageName = null;
                    keyIntent.className = null;
                    keyIntent.type = null;
                    keyIntent.flags = null;
                    keyIntent.extras = null;
                } else {
                    // The text "null" in the action field becomes a null action, matching what
                    // getSaveString writes for one.
                    if (member[0].equals("null")) {
                        keyIntent.action = null;
                    } else {
                        keyIntent.action = member[0];
                    }
                    keyIntent.packageName = member[1];
                    keyIntent.className = member[2];
                    keyIntent.type = member[3];
                    // Flags and extras were joined by ',' on save, so splitting on ',' restores
                    // the arrays; a lone "null" means none.
                    String[] flag = member[4].split(",");
                    if (1 == flag.length && flag[0].equals("null")) {
                        keyIntent.flags = null;
                    } else {
                        keyIntent.flags = flag;
                    }
                    String[] extra = member[5].split(",");
                    if (1 == extra.length && extra[0].equals("null")) {
                        keyIntent.extras = null;
                    } else {
                        keyIntent.extras = extra;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                keyIntent = null;
            }
            return keyIntent;
        }

        /**
         * Quotes each flag, removes the comma after the last one with deleteCharAt, and ends with
         * "]," because the extras member always follows. Example: flags A and B give
         * "flags":["A","B"], as the fragment.
         */
        private String flagsToJSONString() {
            if (null != flags) {
                StringBuffer sb = new StringBuffer();
                sb.append("\"flags\":").append("[");
                for (String flag : flags) {
                    sb.append("\"").append(flag).append("\"").append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("],");
                return sb.toString();
            } else {
                return "\"flags\":[],";
            }
        }

        /**
         * Pastes each stored extra as is between braces, which is why setExtras insists on a
         * quoted key; no trailing comma is added since extras is the last member of the intent
         * object.
         */
        private String extrasToJSONString() {
            if (null != extras) {
                StringBuffer sb = new StringBuffer();
                sb.append("\"extras\":").append("{");
                for (String extra : extras) {
                    sb.append(extra).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("}");
                return sb.toString();
            } else {
                return "\"extras\":{}";
            }
        }

        /**
         * Returns a member fragment "intent":{...} rather than a full object, meant to sit as the
         * last member of an action object in the outer toJSONString; a placeholder with null type
         * prints every field as null or empty.
         */
        public String toJSONString() {
            StringBuffer sb = new StringBuffer();
            sb.append("\"intent\":").append("{");
            if (null == type) {
                sb.append("\"action\":").append("null").append(",");
                sb.append("\"packageName\":").append("null").append(",");
                sb.append("\"className\":").append("null").append(",");
                sb.append("\"type\":").append("null").append(",");
                sb.append("\"flags\":").append("[]").append(",");
                sb.append("\"extras\":").append("{}").append("");
            } else {
                if (null == action) {
                    sb.append("\"action\":").append("null").append(",");
                } else {
                    sb.append("\"action\":").append("\"").append(action)
                            .append("\",");
                }
                sb.append("\"packageName\":").append("\"").append(packageName)
                        .append("\",");
                sb.append("\"className\":").append("\"").append(className)
                        .append("\",");
                sb.append("\"type\":").append("\"").append(type).append("\",");
                sb.append(flagsToJSONString());
                sb.append(extrasToJSONString());
            }
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * setDefault passes these as both the package and the class of the target activity.
     */
    public static final String ALL_PACKAGES = "android";
    public static final String ALL_CLASSES = "android";

    /**
     * These texts are what the enums carry and what is stored, saved and parceled for actions and
     * handled values.
     */
    private static final String ACTION_DOWN = "ACTION_DOWN";
    private static final String ACTION_UP = "ACTION_UP";
    private static final String HANDLED = "true";
    private static final String NOT_NANDLED = "false";
    /**
     * Separates the thirteen fields of the outer save string.
     */
    private static final String DECOLLATOR = ";;";
    /**
     * Ends every entry of an activity list built by the array form of setInterceptActivity, which
     * is why names may not contain ';'.
     */
    private static final String PACKAGE_CLASS_STRING_DECOLLATOR = ";";
    private static final String AUTO_NAME = "Auto_Name_Interceptor_";
    private static final String INTERCEPT_IN_PWM = "<PhoneWindowManager>";

    private String mInterceptorName;
    /**
     * Holds either one name or a ';'-terminated list, prefixed once with '!' when the interceptIn
     * flag of setInterceptActivity is false; mClassName follows the same form.
     */
    private String mPackageName;// 拦截目标界面
    private String mClassName;// 拦截目标界面
    private int mKeyCode;
    private String mKeyAction1;// Action=up/down
    private String mHandled1;// 是否拦截对应的动作,就是个boolean
    private KeyIntent mKeyIntent1;
    private String mKeyAction2;// Action=up/down
    private String mHandled2;// 是否拦截对应的动作,就是个boolean
    private KeyIntent mKeyIntent2;
    private int mConflictHandle;// 发生冲突的处理方式
    /**
     * Holds an InterceptTypeEnum code, or 0 until setInterceptType first succeeds.
     */
    private int mInterceptType;// 需要激活的动作行为
    private boolean mNeedInterceptInPWM;// 是否需要在PWM中也处理

    /**
     * Bit 5 name, bit 4 keyCode, bit 3 target activity, bit 2 actions, bit 1 conflict handling,
     * bit 0 intercept type; each setter clears its bit on failure and sets it on success, and each
     * mask such as 0x37 is 0x3F with that one bit cleared.
     */
    private int mCheckNum;// 定义正确与否的检查
    /**
     * Reason for the last setActions failure, shown by getErrorMessage only while bit 2 is clear;
     * it is reset to empty at the start of each setActions call.
     */
    private String mActionErrorMessage;

    /**
     * One message per cleared bit, from bit 5 down to bit 0; an empty result means all six bits
     * are set. Example: new KeyInterceptor(null, 0) leaves bits 5 and 4 clear and gives the
     * interceptorName and keyCode lines.
     */
    String getErrorMessage() {
        String errorMessge = "";
        if (0 == (mCheckNum & 1 << 5)) {
            errorMessge += "KeyInterceptor定义错误:interceptorName不能为null\n";
        }
        if (0 == (mCheckNum & 1 << 4)) {
            errorMessge += "KeyInterceptor定义错误:keyCode的值必须大于0\n";
        }
        if (0 == (mCheckNum & 1 << 3)) {
            errorMessge += "KeyInterceptor定义错误:需要拦截按键的Activity定义不合法\n";
        }
        if (0 == (mCheckNum & 1 << 2)) {
            errorMessge += "KeyAction定义错误:\n" + mActionErrorMessage + "\n";
        }
        if (0 == (mCheckNum & 1 << 1)) {
            errorMessge += "KeyInterceptor定义错误:拦截冲突处理不能定义为null\n";
        }
        if (0 == (mCheckNum & 1)) {
            errorMessge += "KeyInterceptor定义错误:拦截类型不能定义为null\n";
        }
        return errorMessge;
    }

    /**
     * Called only by loadString and createFromParcel; the preset check bits make those rebuilt
     * instances report no errors, since their fields are assigned directly without the setters.
     */
    private KeyInterceptor() {
        mCheckNum = 0x3F;
        mActionErrorMessage = "";
    }

    public KeyInterceptor(String interceptorName, int keyCode) {
        // Cleared first so only the defaults and the checks below set bits; setDefault runs before
        // the name is stored.
        mCheckNum = 0;
        setDefault();
        setInterceptorName(interceptorName);
        mKeyCode = keyCode;
        // A zero or negative key code clears bit 4 with 0x2f, but the value is still stored.
        if (0 >= keyCode) {
            mCheckNum &= 0x2f;
        } else {
            mCheckNum |= 1 << 4;
        }
    }

    private KeyInterceptor setInterceptorName(String interceptorName) {
        // A null name clears bit 5 and keeps any earlier name; being private, this is reached only
        // from the constructor.
        if (null == interceptorName) {
            mCheckNum &= 0x1f;
        } else {
            mInterceptorName = interceptorName;
            mCheckNum |= 1 << 5;
        }
        return this;
    }

    /**
     * Targets the "android" package and class, down then up both not consumed, throwing on
     * conflict, common interception and PWM interception on. In the constructor setActions runs
     * while mInterceptType is still 0, outside the common and serial codes, so it needs a down
     * action; the default pair has one, and setInterceptType then accepts COMMON_INTERCEPT because
     * action 1 is down. Calling it later resets everything except name and key code.
     */
    public KeyInterceptor setDefault() {
        setInterceptActivity(KeyInterceptor.ALL_PACKAGES,
                KeyInterceptor.ALL_CLASSES);
        setActions();
        setConflictHandle(CustomConflictHandleEnum.THROW_EXCEPTION);
        setInterceptType(InterceptTypeEnum.COMMON_INTERCEPT);
        mNeedInterceptInPWM = true;
        return this;
    }

    public KeyInterceptor setInterceptActivity(String packageName,
            String className) {
        return setInterceptActivity(packageName, className, true);
    }

    public KeyInterceptor setInterceptActivity(String packageName,
            String className, boolean interceptInThisActivity) {
        // A false flag prefixes '!' to both names. Null or empty names, or names containing '!' or
        // ';', clear bit 3 and leave the earlier target unchanged. Example: ("com.x", "Main",
        // false) stores "!com.x" and "!Main".
        String startStr;
        if (interceptInThisActivity) {
            startStr = "";
        } else {
            startStr = "!";
        }
        if (null == packageName || packageName.equals("") || null == className
                || className.equals("")) {
            mCheckNum &= 0x37;
            return this;
        } else {
            if (packageName.contains("!") || packageName.contains(";")) {
                mCheckNum &= 0x37;
                return this;

            } else {
                if (className.contains("!") || className.contains(";")) {
                    mCheckNum &= 0x37;
                    return this;
                } else {
                    mPackageName = startStr + packageName;
                    mClassName = startStr + className;
                    mCheckNum |= 1 << 3;
                }
            }
        }
        return this;
    }

    public KeyInterceptor setInterceptActivity(String[] packageNames,
            String[] classNames) {
        return setInterceptActivity(packageNames, classNames, true);
    }

    public KeyInterceptor setInterceptActivity(String[] packageNames,
            String[] classNames, boolean interceptInTheseActivities) {
        // Builds ';'-terminated lists with one leading '!' when the flag is false. Bit 3 is
        // cleared first, so a null array, mismatched lengths or a name with '!' or ';' leave it
        // clear and keep the earlier lists; two empty arrays pass and store "" or "!". Example:
        // {"p1","p2"} and {"c1","c2"} with true give "p1;p2;" and "c1;c2;".
        mCheckNum &= 0x37;
        if (null != packageNames && null != classNames
                && packageNames.length == classNames.length) {
            String packageStr, classStr;
            if (interceptInTheseActivities) {
                packageStr = "";
                classStr = "";
            } else {
                packageStr = "!";
                classStr = "!";
            }
            for (int i = 0; i < packageNames.length; i++) {
                if (packageNames[i].contains("!")
                        || packageNames[i].contains(";")
                        || classNames[i].contains("!")
                        || classNames[i].contains(";")) {
                    return this;
                }
                packageStr += packageNames[i] + PACKAGE_CLASS_STRING_DECOLLATOR;
                classStr += classNames[i] + PACKAGE_CLASS_STRING_DECOLLATOR;
            }
            mPackageName = packageStr;
            mClassName = classStr;
            mCheckNum |= 1 << 3;
        } else {
            return this;
        }
        return this;
    }

    public KeyInterceptor setActions() {
        // Down then up, neither consumed, with no intents.
        return setActions(ActionEnum.DOWN, ActionHandleEnum.NOT_NANDLED,
                ActionEnum.UP, ActionHandleEnum.NOT_NANDLED);
    }

    public KeyInterceptor setActions(ActionEnum action, ActionHandleEnum handled) {
        // Intercepts a single action and clears the second slot.
        return setActions(action, handled, null);
    }

    public KeyInterceptor setActions(ActionEnum action,
            ActionHandleEnum handled, KeyIntent keyIntent) {
        return setActions(action, handled, keyIntent, null, null, null);
    }

    public KeyInterceptor setActions(ActionEnum action1,
            ActionHandleEnum handled1, ActionEnum action2,
            ActionHandleEnum handled2) {
        return setActions(action1, handled1, null, action2, handled2, null);
    }

    public KeyInterceptor setActions(ActionEnum action1,
            ActionHandleEnum handled1, KeyIntent keyIntent1,
            ActionEnum action2, ActionHandleEnum handled2, KeyIntent keyIntent2) {
        // Checks run in this order: action 1 is required, each given action needs its handled
        // value, the two actions may not both be down or both be up, types other than common and
        // serial require a down action, then each intent must report no errors. 0x3b clears bit 2
        // first, so every failure leaves it clear with its reason in mActionErrorMessage. Example:
        // (UP, HANDLED, null, UP, NOT_NANDLED, null) counts upNum 2 and fails.
        mCheckNum &= 0x3b;
        int downNum = 0, upNum = 0;
        mActionErrorMessage = "";
        if (null != action1) {
            if (null == handled1) {
                mActionErrorMessage = "定义了Action1时,Handled1不能为Null";
                return this;
            }
            if (action1.getValue().equals(ACTION_DOWN)) {
                downNum++;
            } else if (action1.getValue().equals(ACTION_UP)) {
                upNum++;
            }
            // handled2 is checked only when action2 is given; with no action2 it is ignored.
            if (null != action2) {
                if (null == handled2) {
                    mActionErrorMessage = "定义了Action2时,Handled2不能为Null";
                    return this;
                }
                if (action2.getValue().equals(ACTION_DOWN)) {
                    downNum++;
                } else if (action2.getValue().equals(ACTION_UP)) {
                    upNum++;
                }
            }
            if (2 == downNum || 2 == upNum) {
                mActionErrorMessage = "不可以同时拦截down/up两次";
                return this;
            }
            if (0 == downNum && 0 == upNum) {
                mActionErrorMessage = "没有定义拦截动作";
                return this;
            }
            // Reads the type stored so far, so whether a lone up action passes depends on whether
            // setInterceptType set a long or short press type before this call.
            if (InterceptTypeEnum.COMMON_INTERCEPT.getValue() == getInterceptType()
                    || InterceptTypeEnum.SERIAL_INTERCEPT.getValue() == getInterceptType()) {

            } else {
                if (0 == downNum) {
                    mActionErrorMessage = "当拦截类型为长按或短按拦截时，必须拦截action-down动作";
                    return this;
                }
            }
        } else {
            mActionErrorMessage = "Action1不能为Null";
            return this;
        }
        // The action and handled texts are written before the intents are checked, so an intent
        // error below leaves them updated while bit 2 stays clear.
        mKeyAction1 = action1.getValue();
        mHandled1 = handled1.getValue();
        if (null == keyIntent1) {
            // A missing intent becomes an empty placeholder, so getSaveString, toJSONString and
            // writeToParcel have an object to call.
            mKeyIntent1 = new KeyIntent();
        } else {
            String errorMsg = keyIntent1.getErrorMessage();
            if (!errorMsg.equals("")) {
                mActionErrorMessage = "keyIntent错误:\n" + keyIntent1.getErrorMessage();
                return this;
            }
            mKeyIntent1 = keyIntent1;
        }
        // With no second action all three second-slot fields are reset, and getSaveString and
        // writeToParcel then write three "null" texts in their place.
        if (null == action2) {
            mKeyAction2 = null;
            mHandled2 = null;
            mKeyIntent2 = new KeyIntent();
        } else {
            mKeyAction2 = action2.getValue();
            mHandled2 = handled2.getValue();
            if (null == keyIntent2) {
                mKeyIntent2 = new KeyIntent();
            } else {
                String errorMsg = keyIntent2.getErrorMessage();
                if (!errorMsg.equals("")) {
                    mActionErrorMessage = "keyIntent2错误:\n" + keyIntent2.getErrorMessage();
                    return this;
                }
                mKeyIntent2 = keyIntent2;
            }
        }
        mCheckNum |= 1 << 2;
        return this;
    }

    public KeyInterceptor setConflictHandle(CustomConflictHandleEnum handleType) {
        // A null argument clears bit 1 with 0x3d and keeps the earlier code.
        if (null == handleType) {
            mCheckNum &= 0x3d;
            return this;
        }
        mConflictHandle = handleType.getValue();
        mCheckNum |= 1 << 1;
        return this;
    }

    /**
     * True when either stored action is the down text; only then are long and short press types
     * accepted.
     */
    private boolean canBeLongOrShortPress() {
        if (null != mKeyAction1 && mKeyAction1.equals(ACTION_DOWN)) {
            return true;
        }
        if (null != mKeyAction2 && mKeyAction2.equals(ACTION_DOWN)) {
            return true;
        }
        return false;
    }

    /**
     * 选择该KeyInterceptor如何激活对应的动作
     *
     * @param interceptType 可以修改该KeyInterceptor的拦截模式
     */
    public KeyInterceptor setInterceptType(InterceptTypeEnum interceptType) {
        // Bit 0 is cleared first, so a null type, or a long or short press type while no down
        // action is stored, leaves it clear and keeps the earlier mInterceptType. Example: after
        // setActions(UP, HANDLED), LONG_PRESS_ONLY is refused but SERIAL_INTERCEPT is stored.
        mCheckNum &= 0x3e;
        if (null == interceptType) {
            return this;
        } else if (canBeLongOrShortPress()) {
            mInterceptType = interceptType.getValue();
            mCheckNum |= 1;
            return this;
        } else if (InterceptTypeEnum.COMMON_INTERCEPT.getValue() == interceptType
                .getValue()
                || InterceptTypeEnum.SERIAL_INTERCEPT.getValue() == interceptType
                .getValue()) {
            // 没有拦截down动作时，长按或短按拦截没有意义，只能选择普通或串行拦截
            mInterceptType = interceptType.getValue();
            mCheckNum |= 1;
            return this;
        } else {
            return this;
        }
    }

    /**
     * 制定该拦截是否需要一并拦截到PhoneWindowManager中 默认为true，只有当且仅当需要实现长按或短按拦截一定是在PWM中实现的
     *
     * @return 执行成功/失败
     */
    private boolean setInterceptInPhoneWindowManager(boolean isneed) {
        // Turning PWM interception on is always accepted; turning it off is accepted only for the
        // common and serial codes. Example: with LONG_PRESS_ONLY (3000) and false, the flag stays
        // as it was and false is returned.
        if (InterceptTypeEnum.COMMON_INTERCEPT.getValue() == mInterceptType
                || InterceptTypeEnum.SERIAL_INTERCEPT.getValue() == mInterceptType
                || isneed) {
            mNeedInterceptInPWM = isneed;
            return true;
        }
        return false;
    }

    /**
     * Returns the stored code, or 0 if no type was ever accepted.
     */
    public int getInterceptType() {
        return mInterceptType;
    }

    public int getConflictHandle() {
        return mConflictHandle;
    }

    public String getInterceptorName() {
        return mInterceptorName;
    }

    /**
     * Returns the stored form, which may carry a leading '!' and be a ';'-terminated list rather
     * than one package name.
     */
    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    public boolean isNeedInterceptInPWM() {
        return mNeedInterceptInPWM;
    }

    /**
     * Matches on name, target package and class text and key code only; actions, intents and types
     * are ignored. A null argument, or a null name, package or class on this instance, throws
     * inside the try and gives false.
     */
    public boolean isEquals(KeyInterceptor keyInterceptor) {
        try {
            if (mInterceptorName.equals(keyInterceptor.mInterceptorName)
                    && mPackageName.equals(keyInterceptor.mPackageName)
                    && mClassName.equals(keyInterceptor.mClassName)
                    && mKeyCode == keyInterceptor.mKeyCode) {

                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Writes thirteen fields in the order loadString reads them: name, key code, package, class,
     * action 1, handled 1, intent 1, action 2, handled 2, intent 2, conflict code, type code, PWM
     * flag.
     */
    public String getSaveString() {
        StringBuffer sb = new StringBuffer();
        sb.append(mInterceptorName).append(DECOLLATOR);
        sb.append(mKeyCode).append(DECOLLATOR);
        sb.append(mPackageName).append(DECOLLATOR);
        sb.append(mClassName).append(DECOLLATOR);
        sb.append(mKeyAction1).append(DECOLLATOR);
        sb.append(mHandled1).append(DECOLLATOR);
        // The nested intent record uses single ';' separators, which the outer ';;' split leaves
        // intact.
        sb.append(mKeyIntent1.getSaveString()).append(DECOLLATOR);
        // Three "null" fields stand in for an absent second action, which keeps the last three
        // fields at fixed indices 10 to 12.
        if (null == mKeyAction2) {
            sb.append("null").append(DECOLLATOR);
            sb.append("null").append(DECOLLATOR);
            sb.append("null").append(DECOLLATOR);
        } else {
            sb.append(mKeyAction2).append(DECOLLATOR);
            sb.append(mHandled2).append(DECOLLATOR);
            sb.append(mKeyIntent2.getSaveString()).append(DECOLLATOR);
        }
        sb.append(mConflictHandle).append(DECOLLATOR);
        sb.append(mInterceptType).append(DECOLLATOR);
        if (mNeedInterceptInPWM) {
            sb.append(true);
        } else {
            sb.append(false);
        }
        return sb.toString();
    }

    /**
     * Assigns fields by index without running setters, so values are not revalidated and the
     * private constructor's preset bits report no errors. A null str, a missing field or a
     * non-numeric code throws and yields null. A "null" action 2 sets mKeyIntent2 to null.
     */
    public static KeyInterceptor loadString(String str) {
        KeyInterceptor keyInterceptor = null;
        try {
            // A list of activities ends in ';', so of ";;;" the last two separate the fields.
            String[] member = str.split(DECOLLATOR + "(?!;)");
            keyInterceptor = new KeyInterceptor();
            // Example: "n;;5;;p1;p2;;;c1;c2;;;..." splits into "n", "5", "p1;p2;", "c1;c2;" and so
            // on, each list keeping its final ';'.
            keyInterceptor.mInterceptorName = member[0];
            keyInterceptor.mKeyCode = Integer.parseInt(member[1]);
            keyInterceptor.mPackageName = member[2];
            keyInterceptor.mClassName = member[3];
            keyInterceptor.mKeyAction1 = member[4];
            keyInterceptor.mHandled1 = member[5];
            keyInterceptor.mKeyIntent1 = KeyIntent.loadString(member[6]);
            if (member[7].equals("null")) {
                keyInterceptor.mKeyAction2 = null;
                keyInterceptor.mHandled2 = null;
                keyInterceptor.mKeyIntent2 = null;
            } else {
                keyInterceptor.mKeyAction2 = member[7];
                keyInterceptor.mHandled2 = member[8];
                keyInterceptor.mKeyIntent2 = KeyIntent.loadString(member[9]);
            }
            keyInterceptor.mConflictHandle = Integer.parseInt(member[10]);
            keyInterceptor.mInterceptType = Integer.parseInt(member[11]);
            if (member[12].equals("true")) {
                keyInterceptor.mNeedInterceptInPWM = true;
            } else {
                keyInterceptor.mNeedInterceptInPWM = false;
            }
        } catch (Exception e) {
            keyInterceptor = null;
        }
        return keyInterceptor;
    }

    /**
     * Builds an object with interceptorName, packageName, className, keyCode and a keyActions
     * array, where each action object holds action, handled and the intent fragment from
     * KeyIntent.toJSONString.
     */
    public String toJSONString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"interceptorName\":").append("\"")
                .append(mInterceptorName).append("\",");
        sb.append("\"packageName\":").append("\"").append(mPackageName)
                .append("\",");
        sb.append("\"className\":").append("\"").append(mClassName)
                .append("\",");
        sb.append("\"keyCode\":").append(mKeyCode).append(",");
        sb.append("\"keyActions\":").append("[");
        // The second object opens only after the first is closed with "},", and the brace after
        // this block closes whichever object is open last; with no action 1 the array stays empty.
        if (null != mKeyAction1 && null != mHandled1) {
            sb.append("{");
            sb.append("\"action\":").append("\"").append(mKeyAction1)
                    .append("\",");
            sb.append("\"handled\":").append("\"").append(mHandled1)
                    .append("\",");
            sb.append(mKeyIntent1.toJSONString());
            if (null != mKeyAction2 && null != mHandled2) {
                sb.append("},");
                sb.append("{");
                sb.append("\"action\":").append("\"").append(mKeyAction2)
                        .append("\",");
                sb.append("\"handled\":").append("\"").append(mHandled2)
                        .append("\",");
                sb.append(mKeyIntent2.toJSONString());
            }
            sb.append("}");
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same thirteen values as getSaveString, in the order createFromParcel reads them;
     * intents travel as their save strings, and an absent second action is written as three "null"
     * strings so the read count never changes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInterceptorName);
        dest.writeInt(mKeyCode);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mKeyAction1);
        dest.writeString(mHandled1);
        dest.writeString(mKeyIntent1.getSaveString());
        if (null == mKeyAction2) {
            dest.writeString("null");
            dest.writeString("null");
            dest.writeString("null");
        } else {
            dest.writeString(mKeyAction2);
            dest.writeString(mHandled2);
            dest.writeString(mKeyIntent2.getSaveString());
        }
        dest.writeInt(mConflictHandle);
        dest.writeInt(mInterceptType);
        // The flag goes as one byte, 1 for true; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (mNeedInterceptInPWM ? 1 : 0));
    }

    /**
     * Android unparcels through a public static field named CREATOR, so this field's name and
     * modifiers are required.
     */
    public static final Parcelable.Creator<KeyInterceptor> CREATOR = new Parcelable.Creator<KeyInterceptor>() {

        // Rebuilds through the private constructor so the check bits read valid, and reads all
        // three second-slot strings before deciding whether they mean an absent action.
        @Override
        public KeyInterceptor createFromParcel(Parcel source) {
            KeyInterceptor keyInterceptor = new KeyInterceptor();
            keyInterceptor.mInterceptorName = source.readString();
            keyInterceptor.mKeyCode = source.readInt();
            keyInterceptor.mPackageName = source.readString();
            keyInterceptor.mClassName = source.readString();
            String keyAction1 = source.readString();
            String handled1 = source.readString();
            KeyIntent keyIntent1 = KeyIntent.loadString(source.readString());
            String keyAction2 = source.readString();
            String handled2 = source.readString();
            KeyIntent keyIntent2 = KeyIntent.loadString(source.readString());

            keyInterceptor.mKeyAction1 = keyAction1;
            keyInterceptor.mHandled1 = handled1;
            keyInterceptor.mKeyIntent1 = keyIntent1;
            // A "null" second action gets an empty placeholder intent, so mKeyIntent2 is non-null
            // here and the parsed second intent is dropped.
            if (keyAction2.equals("null")) {
                keyInterceptor.mKeyAction2 = null;
                keyInterceptor.mHandled2 = null;
                keyInterceptor.mKeyIntent2 = new KeyIntent();
            } else {
                keyInterceptor.mKeyAction2 = keyAction2;
                keyInterceptor.mHandled2 = handled2;
                keyInterceptor.mKeyIntent2 = keyIntent2;
            }
            keyInterceptor.mConflictHandle = source.readInt();
            keyInterceptor.mInterceptType = source.readInt();
            keyInterceptor.mNeedInterceptInPWM = source.readByte() != 0;
            return keyInterceptor;
        }

        @Override
        public KeyInterceptor[] newArray(int size) {
            return new KeyInterceptor[size];
        }
    };
}
