/*
 * Writes each parcelable to a Parcel and reads it back with its CREATOR, checking that key rules,
 * register options and multi-window styles keep their values.
 */
package android.app;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    /**
     * Writes with flags 0 and reads back through the given creator, so the result is a fresh
     * object built only from parcel data.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound to 0 before the creator
        // reads.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelablesComeBackEqual() {
        KeyInterceptor keyInterceptor = new KeyInterceptor("name", 82)
                .setInterceptActivity("com.example", "com.example.Main", false)
                .setActions(KeyInterceptor.ActionEnum.DOWN, KeyInterceptor.ActionHandleEnum.HANDLED,
                        new KeyInterceptor.KeyIntent("com.example", "com.example.Settings"))
                .setInterceptType(KeyInterceptor.InterceptTypeEnum.LONG_PRESS_ONLY);
        // The save string covers every rule field, so equal strings mean the rule survived the
        // round trip.
        assertEquals(keyInterceptor.getSaveString(), roundTrip(keyInterceptor, KeyInterceptor.CREATOR).getSaveString());

        DynamicRegisterOptions dynamicOptions = new DynamicRegisterOptions(
                DynamicRegisterOptions.InterceptWhileNoRunEnum.GO_ON_INTERCEPT,
                DynamicRegisterOptions.HandleRegisterWhileNoRunEnum.AUTO_START_SERVICE).setServiceAction("a.START");
        DynamicRegisterOptions dynamicCopy = roundTrip(dynamicOptions, DynamicRegisterOptions.CREATOR);
        // The dynamic options read back as 4000 and 3000 together with the service action.
        assertEquals(Arrays.asList(4000, 3000, "a.START"), Arrays.asList(dynamicCopy.getInterceptWhileNoRun(),
                dynamicCopy.getHandleRegisterWhileNoRun(), dynamicCopy.getServiceAction()));

        StaticRegisterOptions staticCopy = roundTrip(new StaticRegisterOptions(
                StaticRegisterOptions.RegisterPositionEnum.LAST_CHECKED,
                StaticRegisterOptions.HandleRegisterEnum.NOT_SAVE_REGISTER), StaticRegisterOptions.CREATOR);
        // The static options read back as 2000 and 2000 with an empty error message.
        assertEquals(Arrays.asList(2000, 2000, ""), Arrays.asList(staticCopy.getRegisterPosition(),
                staticCopy.getHandleRegister(), staticCopy.getErrorMessage()));

        SelnolixMultiStyle styleCopy = roundTrip(new SelnolixMultiStyle(3,
                Arrays.asList(new StackEntry(), new StackEntry())), SelnolixMultiStyle.CREATOR);
        assertEquals(3, styleCopy.getStyle());
        assertEquals(2, styleCopy.getList().size());
    }
}
