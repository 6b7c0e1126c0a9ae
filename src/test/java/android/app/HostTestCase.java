/*
 * Before every test, deletes the saved registration files, boots the service through SelnolixHost,
 * and connects a fresh window manager and API instance. restart and restartWithRules build a new
 * service over whatever files exist, without clearing them, which is how tests check what survives
 * a reboot. The helpers build broadcast rules, simulate one press and collect the hook answers and
 * broadcasts that tests assert on.
 */
package android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.server.SelnolixKeyInterceptorService;
import com.android.server.policy.SelnolixPhoneWindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Boots the host as the start does, from a known state: no saved registrations, the shipped
 * default rules, a window com.example/com.example.Main in focus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {

    static final File SAVED = new File("/data/misc/selnolix/com.selnolix.keyintercept/");
    static final int KEY = KeyEvent.KEYCODE_PROG_RED;
    /**
     * The four answers press returns when the key is intercepted; LEFT_ALONE is what tests expect
     * when it passes through.
     */
    static final List<String> CONSUMED = Arrays.asList("0", "-1", "999", "999");
    static final List<String> LEFT_ALONE = Arrays.asList("999", "999", "999", "999");
    /**
     * Broadcasts with this action carry interceptorName and keyCode extras, and tests count them
     * with sent.
     */
    static final String SUCCESS = "selnolix.action.INTERCEPT_SUCCESS";

    Application app;
    SelnolixKeyInterceptorService service;
    SelnolixPhoneWindowManager pwm;
    SelnolixKeyIntercept intercept;

    @Before
    public void bootHost() throws Exception {
        // listFiles gives null when the directory is missing, which the loop condition allows for.
        // Only files directly inside it are deleted.
        File[] saved = SAVED.listFiles();
        for (int i = 0; null != saved && i < saved.length; i++) {
            saved[i].delete();
        }
        app = RuntimeEnvironment.getApplication();
        service = SelnolixHost.boot(app);
        connect();
    }

    /** Starts a new service instance, as after a reboot, over the rule file as it stands. */
    void restart() {
        // Unlike bootHost, nothing under SAVED is deleted first, so files the previous instance
        // wrote are still there for the new one.
        service = new SelnolixKeyInterceptorService(app);
        SelnolixHost.publish(service);
        connect();
    }

    /** Replaces the default rule file (null removes it; ' stands for ") and restarts. */
    void restartWithRules(String json) throws Exception {
        SelnolixHost.DEFAULT_RULES.delete();
        if (null != json) {
            // The quote swap lets tests write JSON in Java strings without escapes; for example,
            // {'a':1} is written as {"a":1}.
            Files.write(SelnolixHost.DEFAULT_RULES.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
        }
        restart();
    }

    /** Lists these services of com.example as the running ones. */
    void listRunning(String... classNames) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (String className : classNames) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName("com.example", className);
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    private void connect() {
        pwm = new SelnolixPhoneWindowManager();
        // Each connect refocuses com.example.Main, and tests call focus again to move to another
        // window.
        pwm.focus("com.example", "com.example.Main");
        intercept = SelnolixKeyIntercept.getInstance(app);
    }

    /** A rule for the key in every window: DOWN is handled as given and sends the broadcast action. */
    static KeyInterceptor rule(String name, int keyCode, String action, KeyInterceptor.ActionHandleEnum handled) {
        return new KeyInterceptor(name, keyCode).setActions(KeyInterceptor.ActionEnum.DOWN, handled,
                new KeyInterceptor.KeyIntent("com.example", "com.example.Receiver")
                        .setIntentType(KeyInterceptor.KeyIntent.IntentTypeEnum.BROADCAST).setAction(action));
    }

    static KeyInterceptor rule(String name, String action) {
        return rule(name, KEY, action, KeyInterceptor.ActionHandleEnum.HANDLED);
    }

    /** The hook answers of one short press of the key: queueing and dispatching of DOWN, then of UP. */
    List<String> press(int keyCode) throws Exception {
        // Cleared first so that only this press's hook calls are read.
        pwm.hookCalls.clear();
        pwm.press(keyCode, 0);
        List<String> answers = new ArrayList<String>();
        for (String hookCall : pwm.hookCalls) {
            // Keeps the text after the first "-> ". If a call lacks it, indexOf gives -1 and the
            // substring starts at index 2.
            answers.add(hookCall.substring(hookCall.indexOf("-> ") + 3));
        }
        return answers;
    }

    /** The broadcasts sent so far with that action. */
    List<Intent> sent(String action) {
        List<Intent> sent = new ArrayList<Intent>();
        // Counts every broadcast sent since the test began, so tests compare running totals rather
        // than per-press numbers.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }
}
