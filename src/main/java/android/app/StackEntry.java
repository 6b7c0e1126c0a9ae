/*
 * Gives the multi-window lists a Parcelable element that writes nothing, so parcelling an entry
 * adds no bytes.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stack shown in a multi-window display, as IKKMultiWindowListener and SelnolixMultiStyle
 * carry it in typed lists. It carries no fields, so its parcel is empty.
 */
public class StackEntry implements Parcelable {

    public StackEntry() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<StackEntry> CREATOR = new Parcelable.Creator<StackEntry>() {
        public StackEntry createFromParcel(Parcel in) {
            // Nothing was written, so nothing is read, and every call builds a new instance.
            return new StackEntry();
        }

        public StackEntry[] newArray(int size) {
            return new StackEntry[size];
        }
    };
}
