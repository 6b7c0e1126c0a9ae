/*
 * Parcelable holding a style number and a list of StackEntry items, written and read in that
 * order. The parcel constructor must read the fields in the order writeToParcel writes them, or
 * they come out mismatched.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SelnolixMultiStyle implements Parcelable
{
    private int mStyle;

    private List<StackEntry> mList;

    protected SelnolixMultiStyle(Parcel in) {
            mStyle = in.readInt();
        // mList has no initializer, so this creates the list that readTypedList fills from the
        // parcel.
        if (mList == null) {
            mList = new ArrayList<StackEntry>();
        }
        in.readTypedList(mList, StackEntry.CREATOR);
    }

    public int getStyle() {
        return mStyle;
    }

    public List<StackEntry> getList() {
        return mList;
    }

    public SelnolixMultiStyle(int style, List<StackEntry> list){
        mStyle = style;
        // The list is stored, not copied, so getList returns the object passed in here.
        mList = list;
    }
    public static final Parcelable.Creator<SelnolixMultiStyle> CREATOR = new Parcelable.Creator<SelnolixMultiStyle>() {
        public SelnolixMultiStyle createFromParcel(Parcel in) {
            return new SelnolixMultiStyle(in);
        }

        public SelnolixMultiStyle[] newArray(int size) {
            return new SelnolixMultiStyle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStyle);
        // Written after the int to match the read order; each entry is written through
        // StackEntry's own Parcelable code.
        dest.writeTypedList(mList);
    }
}
