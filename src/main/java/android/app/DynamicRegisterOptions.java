/*
 * Holds two integer option codes and a service action string, carries them across processes as a
 * Parcelable, and tracks in a two-bit mask which codes were set. The enum-taking constructor and
 * setOption write a code and set its bit, getErrorMessage reports each bit still clear, and the
 * getters return the raw integer codes. Only the two codes and the action string are parcelled;
 * createFromParcel starts from the no-argument constructor, so a rebuilt object always has both
 * bits set.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicRegisterOptions implements Parcelable {

    private int mInterceptWhileNoRun;

    private int mHandleRegisterWhileNoRun;

    /**
     * Bit 2 marks the intercept code as set and bit 1 the register-handling code, so 3 means both
     * are set; getErrorMessage reads these bits.
     */
    private int mCheckNum;

    private String mServiceAction;
    static final int NOT_NEED_REPLACE = 0;

    /**
     * Each constant keeps its multiplied value, for example FREE_KEY holds 2000 and
     * FINISH_KEY_WITH_BROADCAST 3100; the fields and the parcel store these integers, not the enum
     * constants.
     */
    public enum InterceptWhileNoRunEnum {
    	DELIVER_KEY(10 * 100),
        FREE_KEY(20 * 100),
        FINISH_KEY_WITHOUT_BROADCAST (30 * 100),
        FINISH_KEY_WITH_BROADCAST (31 * 100),
        GO_ON_INTERCEPT(40 * 100);

        private int value;

        private InterceptWhileNoRunEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum HandleRegisterWhileNoRunEnum {
        SEND_BROADCAST(10 * 100),
        CANCEL_DYNAMIC_REGISTER(20 * 100),
        AUTO_START_SERVICE(30 * 100);

        private int value;

        private HandleRegisterWhileNoRunEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes default to DELIVER_KEY and SEND_BROADCAST, and both check bits are set.
     */
    public DynamicRegisterOptions() {
        mInterceptWhileNoRun = InterceptWhileNoRunEnum.DELIVER_KEY.getValue();
        mHandleRegisterWhileNoRun = HandleRegisterWhileNoRunEnum.SEND_BROADCAST.getValue();
        mCheckNum = 3;
        // The four-letter string "null" stands for no action, here and in setServiceAction, so the
        // field is not left as a null reference.
        mServiceAction = "null";
    }

    
    public DynamicRegisterOptions(InterceptWhileNoRunEnum interceptWhileNoRun, HandleRegisterWhileNoRunEnum handleRegisterWhileNoRun) {
        mCheckNum = 0;
        mServiceAction = "null";
        // A null argument leaves its code at the int default 0 and its bit clear; for example
        // (FREE_KEY, null) gives intercept 2000, handle 0 and mCheckNum 2, and getErrorMessage
        // then returns one line about the handle value.
        if (null != interceptWhileNoRun) {
            mInterceptWhileNoRun = interceptWhileNoRun.getValue();
            mCheckNum |= 2;
        }
        
        if (null != handleRegisterWhileNoRun) {
            mHandleRegisterWhileNoRun = handleRegisterWhileNoRun.getValue();
            mCheckNum |= 1;
        }
    }

    /**
     * Package-private: takes raw codes without checking them against the enum values and marks
     * both as set.
     */
    DynamicRegisterOptions(int interceptWhileNoRun, int handleRegisterWhileNoRun) {
        mInterceptWhileNoRun = interceptWhileNoRun;
        mHandleRegisterWhileNoRun = handleRegisterWhileNoRun;
        mCheckNum = 3;
        mServiceAction = "null";
    }

    /**
     * Accepts any enum but acts only on the two option types; null or another enum type returns
     * this unchanged, so calls can still be chained.
     */
    public DynamicRegisterOptions setOption(Enum e) {
        if (null == e) {
            return this;
        }
        
        if (e instanceof InterceptWhileNoRunEnum) {
            mInterceptWhileNoRun = ((InterceptWhileNoRunEnum)e).getValue();
            mCheckNum |= 2;
            return this;
        }
        
        if (e instanceof HandleRegisterWhileNoRunEnum) {
            mHandleRegisterWhileNoRun = ((HandleRegisterWhileNoRunEnum)e).getValue();
            mCheckNum |= 1;
            return this;
        }
        
        return this;
    }
    
    public DynamicRegisterOptions setServiceAction(String serviceAction) {
    	if(null == serviceAction){
            this.mServiceAction = "null";
        }else{
            this.mServiceAction = serviceAction;
        }
    	return this;
    }
    
    public String getServiceAction() {
    	return mServiceAction;
    }

    /**
     * Returns one newline-ended message for each clear bit, or an empty string when mCheckNum has
     * both bits set.
     */
    String getErrorMessage() {
        String errorMessge = "";
        if (0 == (mCheckNum & 2)) {
            errorMessge += "DynamicRegisterOptions定义错误:interceptWhileNoRun值不能为null\n";
        }

        if (0 == (mCheckNum & 1)) {
            errorMessge += "DynamicRegisterOptions定义错误:handledRegisterWhileNoRun值不能为null\n";
        }

        return errorMessge;
    }

    public int getInterceptWhileNoRun() {
        return mInterceptWhileNoRun;
    }

    public int getHandleRegisterWhileNoRun() {
        return mHandleRegisterWhileNoRun;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The write order of intercept code, handle code, then action must match the reads in
        // createFromParcel; mCheckNum is not written.
        dest.writeInt(mInterceptWhileNoRun);
        dest.writeInt(mHandleRegisterWhileNoRun);
        dest.writeString(mServiceAction);
    }

    public static final Parcelable.Creator<DynamicRegisterOptions> CREATOR = new Parcelable.Creator<DynamicRegisterOptions>() {
        public DynamicRegisterOptions createFromParcel(Parcel in) {
            // The no-argument constructor sets mCheckNum to 3 before the parcelled fields
            // overwrite the other values.
            DynamicRegisterOptions dro = new DynamicRegisterOptions();
            dro.mInterceptWhileNoRun = in.readInt();
            dro.mHandleRegisterWhileNoRun = in.readInt();
            dro.mServiceAction = in.readString();
            return dro;
        }

        public DynamicRegisterOptions[] newArray(int size) {
            return new DynamicRegisterOptions[size];
        }
    };
}
