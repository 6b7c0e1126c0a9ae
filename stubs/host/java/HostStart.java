/*
 * The start, under Robolectric as the host: boots the services as the ROM would, presses the keys
 * given in the window given, and prints each hook's answer and what the service started or sent.
 * mvn -q test -Dtest=HostStart -Dkeys=KEYCODE_SETTINGS,KEYCODE_MENU:long -Dwindow=com.example/com.example.Main
 */
import android.app.Application;
import android.app.SelnolixHost;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.server.policy.SelnolixPhoneWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SelnolixHost.boot(app);
        SelnolixPhoneWindowManager pwm = new SelnolixPhoneWindowManager();
        String[] window = System.getProperty("window", "com.example/com.example.Main").split("/");
        pwm.focus(window[0], window[1]);
        for (String key : System.getProperty("keys", "KEYCODE_SETTINGS").split(",")) {
            String[] keyAndPress = key.split(":");
            pwm.press(KeyEvent.keyCodeFromString(keyAndPress[0]),
                    (2 == keyAndPress.length && "long".equals(keyAndPress[1])) ? 10 : 0);
        }
        for (String hookCall : pwm.hookCalls) {
            System.out.println(hookCall);
        }
        ShadowApplication records = shadowOf(app);
        for (Intent intent = records.getNextStartedActivity(); null != intent; intent = records.getNextStartedActivity()) {
            System.out.println("activity started: " + intent);
        }
        for (Intent intent = records.getNextStartedService(); null != intent; intent = records.getNextStartedService()) {
            System.out.println("service started: " + intent);
        }
        for (Intent intent : records.getBroadcastIntents()) {
            System.out.println("broadcast sent: " + intent);
        }
    }
}
