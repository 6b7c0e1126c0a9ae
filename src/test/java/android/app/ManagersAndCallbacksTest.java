/*
 * Calls the network and night display managers against their host-side services and checks the
 * recorded state. It then sends calls through the callback and listener interfaces across a binder
 * made by SelnolixHost.remote. Each listener records its calls in a list, so the order and values
 * that arrive after marshalling can be compared.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.server.SelnolixNightDisplayStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** The other managers over their services, and the callbacks across the binder. */
public class ManagersAndCallbacksTest extends HostTestCase {

    @Test
    public void networkManagerReachesTheNetworkService() {
        // Without the service the calls do nothing; it is looked up again once it is there.
        ShadowServiceManager.setServiceAvailability("KKNetworkManager", false);
        // Clears the singleton's cached instance so getInstance looks the service up again rather
        // than reusing one from an earlier test.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(KKNetworkManager.class, "IKKNetworkManagerSingleton"),
                "mInstance", null);
        KKNetworkManager manager = KKNetworkManager.getInstance(app);
        // Made while the service is unavailable, this call has no effect.
        manager.setAppNetDisable(10001, false);
        ShadowServiceManager.setServiceAvailability("KKNetworkManager", true);
        // Once the service is available, later calls reach it without a new getInstance.
        manager.setAppNetDisable(10001, true);
        manager.setAppNetSpeed(10002, 64);
        manager.setAppNetSpeed(10003, 32);
        // Cancelling removes 10003's limit entry rather than setting it to zero.
        manager.cancleLimiteNetSpeed(10003);
        assertTrue(SelnolixHost.NETWORK.netDisabled.get(10001));
        assertEquals(Integer.valueOf(64), SelnolixHost.NETWORK.speedLimit.get(10002));
        assertFalse(SelnolixHost.NETWORK.speedLimit.containsKey(10003));
    }

    @Test
    public void nightDisplayManagerReachesTheNightDisplayService() {
        SelnolixNightDisplayManager manager = (SelnolixNightDisplayManager) app.getSystemService("selnolix_night_display");
        SelnolixNightDisplayStandIn display = SelnolixHost.NIGHT_DISPLAY;
        // turnOn then turnOff leaves on false and temporarilyOff true.
        manager.turnOn();
        manager.turnOff();
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(display.on, display.temporarilyOff, display.poweredOff));
        // powerOff then powerOn brings poweredOff back to false and leaves the other two fields as
        // turnOff set them.
        manager.powerOff();
        manager.powerOn();
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(display.on, display.temporarilyOff, display.poweredOff));
        // The three components land in the low bytes as 0x123456, and the stored value's top byte
        // reads 0x1E.
        manager.setColorTransform(0x12, 0x34, 0x56);
        assertEquals(0x1E123456, display.color);
        // reset turns the display on and clears the color to 0.
        manager.reset();
        assertEquals(Arrays.asList(true, 0), Arrays.asList(display.on, display.color));
        // The single-int form stores its argument as given.
        manager.setColorTransform(0x654321);
        assertEquals(0x654321, display.color);
    }

    @Test
    public void screenCaptureCallbackHandsOnTheBitmap() throws Exception {
        final List<Bitmap> taken = new ArrayList<Bitmap>();
        // Wrapping the implementation with remote and asInterface sends the calls through a binder
        // proxy.
        ISelnolixScreenCaptureCallback callback = ISelnolixScreenCaptureCallback.Stub.asInterface(
                SelnolixHost.remote(new ScreenCaptureCallbackImpl(taken::add)));
        callback.onPictureTaken(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        // A null bitmap arrives as null rather than failing.
        callback.onPictureTaken(null);
        assertEquals(Arrays.asList(4, 3), Arrays.asList(taken.get(0).getWidth(), taken.get(0).getHeight()));
        assertNull(taken.get(1));
    }

    @Test
    public void multiWindowListenerGetsEachCall() throws Exception {
        final List<Object> calls = new ArrayList<Object>();
        IKKMultiWindowListener listener = IKKMultiWindowListener.Stub.asInterface(SelnolixHost.remote(
                new IKKMultiWindowListener.Stub() {
                    @Override
                    public void onMultiWindowOnDislpay(List<StackEntry> list, int mult) {
                        calls.add(list.size() + "x" + mult);
                    }

                    @Override
                    public void onMultiWindowDisappear() {
                        calls.add("gone");
                    }

                    @Override
                    public void notifyMultiWindowEvent(int eventCode) {
                        calls.add(eventCode);
                    }
                }));
        // Two entries with mult 1 record as 2x1, and the two event constants arrive as 2 and 3.
        listener.onMultiWindowOnDislpay(Arrays.asList(new StackEntry(), new StackEntry()), 1);
        listener.onMultiWindowDisappear();
        listener.notifyMultiWindowEvent(KKMultiWindowConfiguration.MULTI_WINDOW_EXITED);
        listener.notifyMultiWindowEvent(KKMultiWindowConfiguration.MULTI_WINDOW_REMOVED);
        assertEquals(Arrays.asList("2x1", "gone", 2, 3), calls);
    }

    @Test
    public void systemInfoListenerGetsEveryField() throws Exception {
        final List<String> calls = new ArrayList<String>();
        ISelnolixSysteminfoListener listener = ISelnolixSysteminfoListener.Stub.asInterface(SelnolixHost.remote(
                new ISelnolixSysteminfoListener.Stub() {
                    @Override
                    public void sendLifeCycleInfo(String activityName, String packageName, String versionName,
                            int versionCode, String activityState, String time) {
                        calls.add(String.join(",", activityName, packageName, versionName, "" + versionCode, activityState, time));
                    }

                    @Override
                    public void sendErrorInfo(String errorType, String errorMsg, String errorDate, int appVersionCode,
                            String appVersionName, String packageName) {
                        calls.add(String.join(",", errorType, errorMsg, errorDate, "" + appVersionCode, appVersionName, packageName));
                    }
                }));
        // Every string and int of both calls arrives in its declared order.
        listener.sendLifeCycleInfo("Main", "com.a", "1.2", 12, "resumed", "10:00");
        listener.sendErrorInfo("crash", "npe", "2026-12-15", 12, "1.2", "com.a");
        assertEquals(Arrays.asList("Main,com.a,1.2,12,resumed,10:00", "crash,npe,2026-12-15,12,1.2,com.a"), calls);
    }
}
