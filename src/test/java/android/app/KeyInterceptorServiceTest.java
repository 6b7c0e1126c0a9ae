/*
 * Drives the key interceptor service through the window manager's key hooks and checks what each
 * press returns and which intents, broadcasts and registrations follow. Every test relies on
 * HostTestCase for the running service, the press helpers, the window focus and the recorders of
 * sent broadcasts and started components. Rules come from restartWithRules text, a Settings.Global
 * entry, or staticRegister and dynamicRegister calls. A press result is a list of strings compared
 * against LEFT_ALONE, CONSUMED or a literal list, so the tests assert what the window manager sees
 * rather than the service's internals.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

/** The service at work, called through PhoneWindowManager's hooks. */
public class KeyInterceptorServiceTest extends HostTestCase {

    /**
     * Action of the feedback broadcast a wait rule listens for; the first test checks that a
     * receiver for it is registered, and the wait test sends it with a handled extra.
     */
    private static final String FEED_BACK = "selnolix.action.INTERCEPTOR_KEY_FEED_BACK";

    /**
     * Builds a one-rule JSON object in the single-quoted form that restartWithRules accepts:
     * interceptor android, the given key, one ACTION_DOWN step with the given handled word, and a
     * broadcast intent with the given action.
     */
    private static String commonRule(int keyCode, String handled, String action) {
        return "{'interceptorName':'android','keyCode':" + keyCode + ",'keyActions':[{'action':'ACTION_DOWN','handled':'"
                + handled + "','intent':{'action':'" + action + "','type':'broadcast'}}]}";
    }

    @Test
    public void startLoadsTheDefaultRulesAndRegistersTheFeedbackReceiver() throws Exception {
        // With the default rule file, key 176 yields this four-answer list and starts the settings
        // activity, which shows the defaults were loaded at start.
        assertEquals(Arrays.asList("0", "-1", "0", "-1"), press(176));
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        boolean feedBack = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // OR-ing over all receivers passes if any one filter carries the feedback action.
            feedBack |= receiver.getIntentFilter().hasAction(FEED_BACK);
        }
        assertTrue(feedBack);
    }

    @Test
    public void anAbsentRuleFileGivesAnEmptyRuleSet() throws Exception {
        // Both an empty and a null rule text leave no default rule, so 176 falls through; the
        // service still takes a later registration, which returns 1.
        restartWithRules("");
        assertEquals(LEFT_ALONE, press(176));
        restartWithRules(null);
        assertEquals(LEFT_ALONE, press(176));
        assertEquals(1, intercept.staticRegister(rule("red", "a.RED"), new StaticRegisterOptions()));
        assertEquals(CONSUMED, press(KEY));
    }

    @Test
    public void commonRulesFireTheirIntentInTheirScopeOnly() throws Exception {
        // The first rule is limited to com.example with class android; it does not consume the key
        // but starts a service with a flag list holding one unknown name and an extra. The second
        // rule, with '!' prefixes, covers every window except com.example or com.example.Main and
        // consumes.
        restartWithRules("[{'interceptorName':'android','packageName':'com.example','className':'android','keyCode':" + KEY
                + ",'keyActions':[{'action':'ACTION_DOWN','handled':'false','intent':{'action':'a.SVC','packageName':'com.example',"
                + "'className':'com.example.Svc','type':'service','flags':['FLAG_INCLUDE_STOPPED_PACKAGES','NO_SUCH_FLAG'],"
                + "'extras':{'count':3}}}]},"
                + "{'interceptorName':'android','packageName':'!com.example','className':'!com.example.Main','keyCode':" + (KEY + 1)
                + ",'keyActions':[{'action':'ACTION_DOWN','handled':'true','intent':{'action':'a.OUT','type':'broadcast'}}]}]");
        assertEquals(LEFT_ALONE, press(KEY));
        Intent started = shadowOf(app).getNextStartedService();
        // The extra arrives as the string "3", and the unknown flag name does not stop
        // FLAG_INCLUDE_STOPPED_PACKAGES from being set.
        assertEquals(Arrays.asList("a.SVC", "com.example.Svc", "3"), Arrays.asList(started.getAction(),
                started.getComponent().getClassName(), started.getStringExtra("count")));
        assertTrue(0 != (started.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
        // In the starting window the inverted rule does not apply, so this press is left alone and
        // sends nothing.
        assertEquals(LEFT_ALONE, press(KEY + 1));
        pwm.focus("com.other", "com.other.Main");
        // After the focus moves outside com.example, the scoped rule starts no service while the
        // inverted one consumes; a single a.OUT in total proves the earlier press sent none.
        press(KEY);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CONSUMED, press(KEY + 1));
        assertEquals(1, sent("a.OUT").size());
    }

    @Test
    public void theNewestRegistrationIsCheckedFirstAndDynamicBeforeStatic() throws Exception {
        // Marks the registrant's service class as running, so the dynamic rules below are served
        // normally.
        listRunning("com.example.KeyService");
        intercept.staticRegister(rule("s", KEY, "a.S", KeyInterceptor.ActionHandleEnum.NOT_NANDLED), new StaticRegisterOptions());
        // Only the static rule fires, and being NOT_NANDLED it lets the key through.
        assertEquals(LEFT_ALONE, press(KEY));
        assertEquals(1, sent("a.S").size());
        intercept.dynamicRegister(rule("d", "a.D"), "com.example", "com.example.KeyService", new DynamicRegisterOptions());
        intercept.dynamicRegister(rule("d2", "a.D2"), "com.example", "com.example.KeyService", new DynamicRegisterOptions());
        // Counts 1, 0, 1: d2, the newest dynamic rule, fires and consumes, which ends the search
        // before d and the older static s.
        assertEquals(CONSUMED, press(KEY));
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(sent("a.S").size(), sent("a.D").size(), sent("a.D2").size()));
        // Index 1 because the success broadcast at index 0 came from s on the first press.
        assertEquals("d2", sent(SUCCESS).get(1).getStringExtra("interceptorName"));
    }

    @Test
    public void longPressOnlyRulesFireOnAHeldKeyAndShortPressOnlyRulesOnAQuickOne() throws Exception {
        intercept.staticRegister(rule("long", "a.LONG").setInterceptType(KeyInterceptor.InterceptTypeEnum.LONG_PRESS_ONLY),
                new StaticRegisterOptions());
        intercept.staticRegister(rule("short", KEY + 1, "a.SHORT", KeyInterceptor.ActionHandleEnum.HANDLED)
                .setInterceptType(KeyInterceptor.InterceptTypeEnum.SHORT_PRESS_ONLY), new StaticRegisterOptions());
        // A quick press is held back, then re-injected and delivered.
        assertEquals(Arrays.asList("1", "-1", "999", "-1", "999", "999", "999", "999"), press(KEY));
        // The count argument keeps the key down across repeats, unlike the quick press helper.
        pwm.press(KEY, 10);
        // A count of one after both a quick and a held press shows the long-only rule fires on
        // just one of them.
        assertEquals(1, sent("a.LONG").size());
        // The short-only rule answers differently on the quick press: the fifth entry is 0 where
        // the long-only rule's list has 999.
        assertEquals(Arrays.asList("1", "-1", "999", "-1", "0", "-1", "999", "999"), press(KEY + 1));
        pwm.press(KEY + 1, 10);
        assertEquals(1, sent("a.SHORT").size());
    }

    @Test
    public void aSerialRuleFiresForEveryRepeat() throws Exception {
        intercept.staticRegister(rule("serial", "a.SERIAL").setInterceptType(KeyInterceptor.InterceptTypeEnum.SERIAL_INTERCEPT),
                new StaticRegisterOptions());
        intercept.staticRegister(rule("common", KEY + 1, "a.COMMON", KeyInterceptor.ActionHandleEnum.HANDLED), new StaticRegisterOptions());
        // With a repeat count of 3 the serial rule fires four times, the first down plus three
        // repeats, while the common rule fires once for the same press.
        pwm.press(KEY, 3);
        pwm.press(KEY + 1, 3);
        assertEquals(Arrays.asList(4, 1), Arrays.asList(sent("a.SERIAL").size(), sent("a.COMMON").size()));
    }

    @Test
    public void aWaitRuleTakesTheFeedbackOrForwardsOnTimeout() throws Exception {
        // A 3000 ms timeout is long enough for the feedback round trip and short enough to end
        // inside the pumping loop below.
        SystemProperties.set("selnolix.interceptorkey.timeout", "3000");
        restartWithRules("[" + commonRule(KEY, "wait", "a.ASK") + "]");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Answers every a.ASK at once with handled true; whether the service accepts the
                // reply depends on the permission granted in the loop.
                context.sendBroadcast(new Intent(FEED_BACK).putExtra("handled", "true"));
            }
        }, new IntentFilter("a.ASK"));
        // Feedback from a sender without INJECT_EVENTS is not heard: the key is forwarded.
        for (boolean granted : new boolean[] {false, true}) {
            if (granted) {
                shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS);
            }
            // PhoneWindowManager waits on its own thread while the main thread delivers the broadcasts.
            FutureTask<List<String>> pressing = new FutureTask<List<String>>(() -> press(KEY));
            new Thread(pressing).start();
            // 500 rounds of at least 10 ms give five seconds or more of main-looper pumping,
            // beyond the 3000 ms timeout, so the ungranted round ends by timeout inside the loop
            // and get only adds a short grace.
            for (int i = 0; i < 500 && !pressing.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Granted feedback consumes the key; without the permission the wait times out and the
            // key is forwarded.
            assertEquals(granted ? CONSUMED : LEFT_ALONE, pressing.get(2, TimeUnit.SECONDS));
        }

        // This press blocks the main thread and nothing pumps its looper, so the reply cannot
        // arrive and the key is forwarded only after at least the 200 ms timeout.
        SystemProperties.set("selnolix.interceptorkey.timeout", "200");
        long start = System.currentTimeMillis();
        assertEquals(LEFT_ALONE, press(KEY));
        assertTrue(System.currentTimeMillis() - start >= 200);
    }

    @Test
    public void aStoppedRegistrantsRuleIsHandledAsItsOptionsSay() throws Exception {
        // Only com.example.Other is running, so every rule registered below for
        // com.example.KeyService has a stopped registrant.
        listRunning("com.example.Other");
        String[] names = {"deliver", "free", "finishQuietly", "finish", "goOn"};
        // The names pair with the enum's declaration order; reordering InterceptWhileNoRunEnum
        // would mislabel every case.
        DynamicRegisterOptions.InterceptWhileNoRunEnum[] options = DynamicRegisterOptions.InterceptWhileNoRunEnum.values();
        for (int i = 0; i < names.length; i++) {
            intercept.dynamicRegister(rule(names[i], KEY + i, "a." + names[i], KeyInterceptor.ActionHandleEnum.HANDLED),
                    "com.example", "com.example.KeyService", new DynamicRegisterOptions().setOption(options[i]));
        }
        // Static rules on the first two keys show whether a stopped dynamic rule passes the key on
        // to the rules checked after it.
        intercept.staticRegister(rule("under", "a.under"), new StaticRegisterOptions());
        intercept.staticRegister(rule("under1", KEY + 1, "a.under1", KeyInterceptor.ActionHandleEnum.HANDLED), new StaticRegisterOptions());
        List<List<String>> answers = new ArrayList<List<String>>();
        for (int i = 0; i < names.length; i++) {
            answers.add(press(KEY + i));
        }
        // deliver consumes through the static under, free lets the key go without firing under1,
        // and the other three consume.
        assertEquals(Arrays.asList(CONSUMED, LEFT_ALONE, CONSUMED, CONSUMED, CONSUMED), answers);
        List<String> fired = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            fired.add(SUCCESS.equals(intent.getAction()) ? intent.getStringExtra("interceptorName") : intent.getAction());
        }
        // One stopped-registrant notice comes first. Then deliver's fallback fires under and its
        // intent, finishQuietly sends nothing, finish reports success without its intent, and goOn
        // both reports and fires a.goOn; deliver and free report nothing of their own.
        assertEquals(Arrays.asList("selnolix.action.INTERCEPT_REGISTER_PART_NO_RUNNING", "under", "a.under",
                "finish", "goOn", "a.goOn"), fired);
    }

    @Test
    public void eachRegistrantsServiceIsCheckedByItsOwnClass() throws Exception {
        listRunning("com.example.Other");
        // Registered with the running class Other, this rule works although the same package's
        // KeyService is stopped.
        intercept.dynamicRegister(rule("running", "a.RUNNING"), "com.example", "com.example.Other", new DynamicRegisterOptions());
        intercept.dynamicRegister(rule("stopped", KEY + 1, "a.STOPPED", KeyInterceptor.ActionHandleEnum.HANDLED), "com.example",
                "com.example.KeyService", new DynamicRegisterOptions().setOption(DynamicRegisterOptions.InterceptWhileNoRunEnum.FREE_KEY));
        assertEquals(CONSUMED, press(KEY));
        // The stopped KeyService rule with FREE_KEY lets the key through, so the running check
        // goes by class name and not by package.
        assertEquals(LEFT_ALONE, press(KEY + 1));
    }

    @Test
    public void aStoppedRegistrantIsToldCancelledOrStarted() throws Exception {
        listRunning("com.example.Other");
        intercept.dynamicRegister(rule("cancel", "a.CANCEL"), "com.example", "com.example.KeyService", new DynamicRegisterOptions()
                .setOption(DynamicRegisterOptions.HandleRegisterWhileNoRunEnum.CANCEL_DYNAMIC_REGISTER));
        // The stopped registrant's rule is dropped and the key is left alone.
        assertEquals(LEFT_ALONE, press(KEY));
        assertFalse(service.isRegistered("dynamic", "cancel", KEY));
        intercept.dynamicRegister(rule("start", "a.START"), "com.example", "com.example.KeyService", new DynamicRegisterOptions()
                .setOption(DynamicRegisterOptions.HandleRegisterWhileNoRunEnum.AUTO_START_SERVICE).setServiceAction("a.RUN"));
        // AUTO_START_SERVICE starts the registrant's class with the configured action and keeps
        // the rule registered.
        press(KEY);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Arrays.asList("a.RUN", "com.example.KeyService"),
                Arrays.asList(started.getAction(), started.getComponent().getClassName()));
        assertTrue(service.isRegistered("dynamic", "start", KEY));
        // Each of the two presses sent one stopped-registrant notice.
        assertEquals(2, sent("selnolix.action.INTERCEPT_REGISTER_PART_NO_RUNNING").size());
    }

    @Test
    public void aServerRuleSetReplacesTheDefaultRulesOnTheNextCall() throws Exception {
        // The single-quoted commonRule text is turned into double-quoted JSON before being stored
        // under this key.
        Settings.Global.putString(app.getContentResolver(), "selnolixInterceptKey", "[" + commonRule(KEY, "true", "a.SERVER")
                .replace('\'', '"') + "]");
        // No restart is done: the next press reads the stored set.
        assertEquals(CONSUMED, press(KEY));
        assertEquals(1, sent("a.SERVER").size());
        // 176 no longer acts, so the stored set replaces the default rules rather than adding to
        // them.
        assertEquals(LEFT_ALONE, press(176));
    }

    /**
     * Captures the service's dump output by writing it to a temp file's descriptor, then reads the
     * whole file back as UTF-8 text.
     */
    private String dump(String... args) throws Exception {
        File file = File.createTempFile("dump", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The stream is closed by try-with-resources before the file is read back.
            service.dump(out.getFD(), args);
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void dumpShowsTheRegistrationsAskedFor() throws Exception {
        intercept.staticRegister(rule("s", "a.S"), new StaticRegisterOptions());
        intercept.dynamicRegister(rule("d", "a.D"), "com.example", "com.example.KeyService", new DynamicRegisterOptions());
        // The argument picks dynamic or static registrations; no argument gives both, and an
        // unknown one prints the usage line.
        String dynamic = dump("DynamicKey");
        String statics = dump("StaticKey");
        String both = dump();
        assertTrue(dynamic.contains("Name :d\n") && dynamic.contains("className:com.example.KeyService") && !dynamic.contains("Name :s"));
        assertTrue(statics.contains("Name :s\n") && statics.contains("keyCode :" + KEY) && !statics.contains("Name :d"));
        assertTrue(both.contains("Name :d\n") && both.contains("Name :s\n"));
        assertTrue(dump("Other").contains("Usage: 'dumpsys keyinterceptor DynamicKey/StaticKey'"));
    }
}
