/*
 * Carries a static registration's check order and persistence choice as two int codes, with a bit
 * mask that lets getErrorMessage name the codes left unset before the options are used. The
 * default constructor fills both codes. The two-argument constructor sets only what is non-null.
 * Unparcelling restores the two codes on top of a default-built instance.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options for a static registration, parcelled as two int codes. Bit 1 of mCheckNum records that
 * the register position was set, bit 0 that the handle code was set.
 */
public class StaticRegisterOptions implements Parcelable {

    /**
     * One of RegisterPositionEnum's values, or 0 when the two-argument constructor got a null
     * position.
     */
    private int mRegisterPosition;

    private int mHandleRegister;

    /**
     * Only the constructors set it: 3 when both codes are given, 2 or 1 when one is, 0 when
     * neither is.
     */
    private int mCheckNum;

    /**
     * The service reads the static list from its end: FIRST_CHECKED appends the registration, so
     * it is checked before the others, and LAST_CHECKED puts it at the front.
     */
    public enum RegisterPositionEnum {
        /**
         * Both enums use the same codes, 1000 and 2000, so a code alone does not tell which enum
         * it came from; only the field it sits in does.
         */
        FIRST_CHECKED(10 * 100),
        LAST_CHECKED(20 * 100);

        private int value;

        private RegisterPositionEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * SAVE_REGISTER keeps the registration across a restart of the service, NOT_SAVE_REGISTER
     * does not.
     */
    public enum HandleRegisterEnum {
        SAVE_REGISTER(10 * 100),
        NOT_SAVE_REGISTER(20 * 100);

        private int value;

        private HandleRegisterEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes default to FIRST_CHECKED and SAVE_REGISTER, and both check bits are set.
     */
    public StaticRegisterOptions() {
        mRegisterPosition = RegisterPositionEnum.FIRST_CHECKED.getValue();
        mHandleRegister = HandleRegisterEnum.SAVE_REGISTER.getValue();
        // 3 has both bits, so getErrorMessage returns an empty string for default options.
        mCheckNum = 3;
    }

    public StaticRegisterOptions(RegisterPositionEnum registerPosition, HandleRegisterEnum handleRegister) {
        // Only a non-null enum sets its code and bit. A null leaves the code at 0 and the bit
        // clear, which getErrorMessage then reports.
        mCheckNum = 0;
        if (null != registerPosition) {
            mRegisterPosition = registerPosition.getValue();
            mCheckNum |= 2;
        }

        if (null != handleRegister) {
            mHandleRegister = handleRegister.getValue();
            mCheckNum |= 1;
        }
    }

    /**
     * Returns an empty string when both bits are set. Otherwise it returns one newline-terminated
     * line per missing code.
     */
    String getErrorMessage() {
        // For example, new StaticRegisterOptions(null, SAVE_REGISTER) has mCheckNum 1, so only the
        // registerPosition line is added.
        String errorMessge = "";
        if (0 == (mCheckNum & 2)) {
            errorMessge += "StaticRegisterOptions定义错误:registerPosition值不能为null\n";
        }

        if (0 == (mCheckNum & 1)) {
            errorMessge += "StaticRegisterOptions定义错误:handleRegister值不能为null\n";
        }

        return errorMessge;
    }

    public int getRegisterPosition() {
        return mRegisterPosition;
    }

    public int getHandleRegister() {
        return mHandleRegister;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match createFromParcel. mCheckNum is not written, so an unparcelled
     * instance always has both bits set.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(mRegisterPosition);
        dest.writeInt(mHandleRegister);
    }

    public static final Parcelable.Creator<StaticRegisterOptions> CREATOR = new Parcelable.Creator<StaticRegisterOptions>() {
        public StaticRegisterOptions createFromParcel(Parcel in) {
            // The two ints are read in the order writeToParcel wrote them. Because both enums use
            // 1000 and 2000, swapping the reads would exchange the position and handle codes
            // without any error.
            StaticRegisterOptions sro = new StaticRegisterOptions();
            sro.mRegisterPosition = in.readInt();
            sro.mHandleRegister = in.readInt();
            return sro;
        }

        public StaticRegisterOptions[] newArray(int size) {
            return new StaticRegisterOptions[size];
        }
    };
}
