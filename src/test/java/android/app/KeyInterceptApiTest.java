/*
 * Drives SelnolixKeyIntercept against the service published by HostTestCase and checks that
 * registrations change what presses return and which activities, services and broadcasts follow.
 * Covered are static and dynamic registration and cancellation, check order, persistence across
 * restart, conflicts, listener answers, argument checks and the deprecated SelnolixKeyInterceptor
 * calls with their numeric codes. Each test starts from a fresh host, so sent(...).size() counts
 * are totals within one test.
 */
package android.app;

import static android.app.SelnolixKeyIntercept.RegisterTypeEnum.DYNAMIC;
import static android.app.SelnolixKeyIntercept.RegisterTypeEnum.STATIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;

import java.util.Arrays;

import org.junit.Test;

/** The app's API, SelnolixKeyIntercept over the published service. */
public class KeyInterceptApiTest extends HostTestCase {

    @Test
    public void getInstanceReachesThePublishedService() throws Exception {
        assertNotNull(intercept);
        // The API takes the STATIC enum, while the service is asked with the string "static".
        assertEquals(1, intercept.staticRegister(rule("red", "a.RED"), new StaticRegisterOptions()));
        assertTrue(service.isRegistered("static", "red", KEY));
    }

    @Test
    public void isRegisteredAnswersForThatTypeNameAndKeyOnly() throws Exception {
        intercept.staticRegister(rule("red", "a.RED"), new StaticRegisterOptions());
        assertTrue(intercept.isRegistered(STATIC, "red", KEY));
        assertFalse(intercept.isRegistered(DYNAMIC, "red", KEY));
        assertFalse(intercept.isRegistered(STATIC, "red", KEY + 1));
    }

    @Test
    public void staticRegisterInterceptsAtOnceInItsScope() throws Exception {
        // Rule 0 is scoped to com.example.Main on KEY. Rule 1 has the same scope with false on KEY
        // + 1, so it covers every window except that one.
        for (int i = 0; i < 2; i++) {
            intercept.staticRegister(new KeyInterceptor("settings" + i, KEY + i)
                    .setInterceptActivity("com.example", "com.example.Main", 0 == i)
                    .setActions(KeyInterceptor.ActionEnum.DOWN, KeyInterceptor.ActionHandleEnum.HANDLED,
                            new KeyInterceptor.KeyIntent("com.example", "com.example.Settings" + i)), new StaticRegisterOptions());
        }
        assertEquals(CONSUMED, press(KEY));
        assertEquals("com.example.Settings0", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, sent(SUCCESS).size());
        // KEY + 1 is left alone here because rule 1 excludes com.example.Main.
        assertEquals(LEFT_ALONE, press(KEY + 1));
        pwm.focus("com.other", "com.other.Main");
        // After focus moves to com.other.Main, the scoped rule stops and the excluding rule
        // starts.
        assertEquals(LEFT_ALONE, press(KEY));
        assertEquals(CONSUMED, press(KEY + 1));
        assertEquals("com.example.Settings1", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Only the two intercepted presses started activities; the left-alone presses started
        // none.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void staticConflictsThrowOrReplace() throws Exception {
        intercept.staticRegister(rule("red", "a.RED"), new StaticRegisterOptions());
        // With no conflict handle given, registering "red" again and registering selnolix_menu are
        // both refused with the exception.
        for (String name : new String[] {"red", "selnolix_menu"}) {
            try {
                intercept.staticRegister(rule(name, "a.OTHER"), new StaticRegisterOptions());
                fail(name);
            } catch (KeyInterceptorConflictException expected) {
            }
        }
        // REPLACE_CONFLICT_INTERCEPTOR swaps out the old "red", so a press sends a.NEW and never
        // a.RED.
        assertEquals(1, intercept.staticRegister(rule("red", "a.NEW")
                .setConflictHandle(KeyInterceptor.CustomConflictHandleEnum.REPLACE_CONFLICT_INTERCEPTOR),
                new StaticRegisterOptions()));
        press(KEY);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(sent("a.RED").size(), sent("a.NEW").size()));
    }

    @Test
    public void registerPositionDecidesWhichRuleIsCheckedFirst() throws Exception {
        // Both rules are on KEY and HANDLED. "first" is checked before "last" at LAST_CHECKED, so
        // only a.FIRST is sent.
        intercept.staticRegister(rule("first", "a.FIRST"), new StaticRegisterOptions());
        intercept.staticRegister(rule("last", "a.LAST"), new StaticRegisterOptions(
                StaticRegisterOptions.RegisterPositionEnum.LAST_CHECKED, StaticRegisterOptions.HandleRegisterEnum.SAVE_REGISTER));
        press(KEY);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(sent("a.FIRST").size(), sent("a.LAST").size()));
        // A newer FIRST_CHECKED registration goes before "first", so a.FIRST's count stays at 1.
        intercept.staticRegister(rule("newest", "a.NEWEST"), new StaticRegisterOptions());
        press(KEY);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(sent("a.FIRST").size(), sent("a.NEWEST").size()));
    }

    @Test
    public void savedRegistrationsSurviveARestartAndUnsavedOnesDoNot() throws Exception {
        // Only the SAVE_REGISTER registration is back after restart; the NOT_SAVE_REGISTER one is
        // gone.
        intercept.staticRegister(rule("kept", "a.KEPT"), new StaticRegisterOptions());
        intercept.staticRegister(rule("lost", "a.LOST"), new StaticRegisterOptions(
                StaticRegisterOptions.RegisterPositionEnum.FIRST_CHECKED, StaticRegisterOptions.HandleRegisterEnum.NOT_SAVE_REGISTER));
        restart();
        assertTrue(intercept.isRegistered(STATIC, "kept", KEY));
        assertFalse(intercept.isRegistered(STATIC, "lost", KEY));
        assertEquals(CONSUMED, press(KEY));
        assertEquals(1, sent("a.KEPT").size());
    }

    @Test
    public void cancelStaticRegisterStopsTheRuleAcrossARestart() throws Exception {
        intercept.staticRegister(rule("red", "a.RED"), new StaticRegisterOptions());
        intercept.staticRegister(rule("blue", KEY + 1, "a.BLUE", KeyInterceptor.ActionHandleEnum.HANDLED), new StaticRegisterOptions());
        assertEquals(1, intercept.cancelStaticRegister("blue", KEY + 1));
        assertEquals(1, intercept.cancelStaticRegister("red"));
        // Restarting shows the cancellations reached the saved state, not only the running
        // instance.
        restart();
        assertEquals(LEFT_ALONE, press(KEY));
        assertEquals(LEFT_ALONE, press(KEY + 1));
        assertFalse(intercept.isRegistered(STATIC, "red", KEY));
        // Cancelling a name that is no longer registered throws instead of returning a code.
        try {
            intercept.cancelStaticRegister("red");
            fail();
        } catch (NullKeyInterceptorException expected) {
        }
    }

    @Test
    public void aRunningRegistrantsListenerDecides() throws Exception {
        listRunning("com.example.KeyService");
        // A one-element array lets the test change the listener's answer between presses.
        final int[] answer = {1};
        ISelnolixKeyInterceptListener listener = ISelnolixKeyInterceptListener.Stub.asInterface(SelnolixHost.remote(
                new ISelnolixKeyInterceptListener.Stub() {
                    @Override
                    public int onIntercept(int keyCode, int keyAction) {
                        return answer[0];
                    }
                }));
        // The rule's own DOWN is NOT_NANDLED, so CONSUMED comes from the listener answering 1, and
        // answering 0 lets the key through.
        intercept.dynamicRegister(rule("dyn", KEY, "a.DYN", KeyInterceptor.ActionHandleEnum.NOT_NANDLED),
                "com.example", "com.example.KeyService", listener, new DynamicRegisterOptions());
        assertEquals(CONSUMED, press(KEY));
        answer[0] = 0;
        assertEquals(LEFT_ALONE, press(KEY));
        // Neither press sent the success broadcast while a listener was registered.
        assertEquals(0, sent(SUCCESS).size());
    }

    @Test
    public void aListenerlessRegistrantGetsTheSuccessBroadcast() throws Exception {
        listRunning("com.example.KeyService");
        intercept.dynamicRegister(rule("dyn", "a.DYN"), "com.example", "com.example.KeyService", new DynamicRegisterOptions());
        assertEquals(CONSUMED, press(KEY));
        // 0 is only the fallback if the keyCode extra were missing.
        assertEquals(Arrays.asList("dyn", KEY), Arrays.asList(sent(SUCCESS).get(0).getStringExtra("interceptorName"),
                sent(SUCCESS).get(0).getIntExtra("keyCode", 0)));
    }

    @Test
    public void cancelDynamicRegisterStopsTheRule() throws Exception {
        listRunning("com.example.KeyService");
        intercept.dynamicRegister(rule("dyn", "a.DYN"), "com.example", "com.example.KeyService", new DynamicRegisterOptions());
        intercept.dynamicRegister(rule("dyn2", KEY + 1, "a.DYN2", KeyInterceptor.ActionHandleEnum.HANDLED),
                "com.example", "com.example.KeyService", new DynamicRegisterOptions());
        // Cancelling by name and by name plus key both return 1 and leave both keys alone
        // afterwards.
        assertEquals(1, intercept.cancelDynamicRegister("dyn"));
        assertEquals(1, intercept.cancelDynamicRegister("dyn2", KEY + 1));
        assertFalse(intercept.isRegistered(DYNAMIC, "dyn", KEY));
        assertEquals(LEFT_ALONE, press(KEY));
        assertEquals(LEFT_ALONE, press(KEY + 1));
        try {
            intercept.cancelDynamicRegister("dyn", KEY);
            fail();
        } catch (NullKeyInterceptorException expected) {
        }
    }

    @Test
    public void invalidDefinitionsAreRefusedBeforeAnyCall() throws Exception {
        try {
            // new KeyInterceptor(null, 0) fails both checks, and the message joins the two lines
            // with the name check first.
            intercept.staticRegister(new KeyInterceptor(null, 0), new StaticRegisterOptions());
            fail();
        } catch (KeyInterceptParameterConfigException e) {
            assertEquals("KeyInterceptor定义错误:interceptorName不能为null\nKeyInterceptor定义错误:keyCode的值必须大于0\n",
                    e.getMessage());
        }
        try {
            // A null interceptWhileNoRun is refused in the app, so the service never holds the
            // dynamic rule.
            intercept.dynamicRegister(rule("dyn", "a.DYN"), "com.example", "com.example.KeyService",
                    new DynamicRegisterOptions(null, DynamicRegisterOptions.HandleRegisterWhileNoRunEnum.SEND_BROADCAST));
            fail();
        } catch (KeyInterceptParameterConfigException e) {
            assertEquals("DynamicRegisterOptions定义错误:interceptWhileNoRun值不能为null\n", e.getMessage());
        }
        assertFalse(service.isRegistered("dynamic", "dyn", KEY));
    }

    @Test
    public void argumentsAndServiceAnswersMapToExceptions() throws Exception {
        // Each row pairs an expected exception class with a call. The loop compares exact classes,
        // so a subclass would not pass.
        Object[][] calls = {
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.isRegistered(null, "red", KEY)},
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.isRegistered(STATIC, null, KEY)},
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.isRegistered(STATIC, "red", -1)},
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.staticRegister(rule("red", "a.RED"), null)},
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.staticRegister(rule("red", "a.RED"),
                    new StaticRegisterOptions(null, StaticRegisterOptions.HandleRegisterEnum.SAVE_REGISTER))},
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.cancelStaticRegister(null)},
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.cancelDynamicRegister("red", 0)},
            {KeyInterceptParameterConfigException.class, (Call) () -> intercept.dynamicRegister(rule("red", "a.RED"),
                    "com.example", "com.example.KeyService", null, new DynamicRegisterOptions())},
            {NullKeyInterceptorException.class, (Call) () -> intercept.cancelDynamicRegister("none")},
            // A name that only the deprecated call registered has no rule of its own to delete: -1021.
            {KeyInterceptInternalErrorException.class, (Call) () -> {
                ((SelnolixKeyInterceptor) app.getSystemService("keyinterceptor")).registerStaticKeyInterceptor("selnolix_menu", "82");
                intercept.cancelStaticRegister("selnolix_menu");
            }},
            {KeyInterceptInternalErrorException.class, (Call) () -> SelnolixKeyIntercept.getInstance(new ContextWrapper(app) {
                // A context whose getSystemService returns null makes the call fail as an internal
                // error.
                @Override
                public Object getSystemService(String name) {
                    return null;
                }
            }).isRegistered(STATIC, "red", KEY)},
        };
        for (Object[] call : calls) {
            try {
                ((Call) call[1]).run();
                // fail throws AssertionError, which is not an Exception, so a call that throws
                // nothing fails the test instead of being caught below.
                fail(String.valueOf(call[0]));
            } catch (Exception e) {
                assertEquals(call[0], e.getClass());
            }
        }
        // A system service of the wrong class gives a null instance instead of an exception.
        assertNull(SelnolixKeyIntercept.getInstance(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return "not an interceptor";
            }
        }));
    }

    private interface Call {
        void run() throws Exception;
    }

    @Test
    public void deprecatedRegisterEnablesANamedDefaultRule() throws Exception {
        // The deprecated calls go to the service object under the name "keyinterceptor".
        SelnolixKeyInterceptor interceptor = (SelnolixKeyInterceptor) app.getSystemService("keyinterceptor");
        // Registering by name enables the shipped selnolix_menu rule on key 82, which then sends
        // selnolix.action.MENU_KEY.
        assertEquals(1, interceptor.registerStaticKeyInterceptor("selnolix_menu", "82"));
        assertEquals(CONSUMED, press(82));
        assertEquals(1, sent("selnolix.action.MENU_KEY").size());
        assertEquals(1, interceptor.cancelStaticKeyInterceptor("selnolix_menu", "82"));
        assertEquals(LEFT_ALONE, press(82));
        // A registration by name alone names no service action: auto-start starts the class.
        assertEquals(1, interceptor.registerDynamicKeyInterceptor("selnolix_menu", "com.example", "com.example.KeyService", null,
                SelnolixKeyInterceptor.InterceptWhileNoRun.DELIVER_KEY, 3000));
        assertEquals(LEFT_ALONE, press(82));
        assertEquals("com.example.KeyService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deprecatedCallsReturnTheirCodes() throws Exception {
        SelnolixKeyInterceptor interceptor = (SelnolixKeyInterceptor) app.getSystemService("keyinterceptor");
        // Each call sees the state the calls before it left, so the same cancel returns 1 the
        // first time and -30 the second.
        assertEquals(Arrays.asList(1, -30, -3, -20, -200, -2, -2003, 1, -30), Arrays.asList(
                interceptor.registerStaticKeyInterceptor("selnolix_menu", "82", SelnolixKeyInterceptor.StaticRegisterType.WEAK),
                interceptor.registerStaticKeyInterceptor("selnolix_menu", "82", "2000"),
                interceptor.registerStaticKeyInterceptor("red", "82"),
                interceptor.registerStaticKeyInterceptor("selnolix_menu", ""),
                interceptor.registerStaticKeyInterceptor("selnolix_menu", "82", 1000, 2000),
                interceptor.registerStaticKeyInterceptor("selnolix_menu", "82", "weak"),
                interceptor.registerStaticKeyInterceptor("selnolix_menu", "82", 5),
                interceptor.cancelStaticKeyInterceptor("selnolix_menu", "82"),
                interceptor.cancelStaticKeyInterceptor("selnolix_menu", "82")));
        assertEquals(Arrays.asList(1, -3, -20, -2005, -2006, -200, 1, -30), Arrays.asList(
                interceptor.registerDynamicKeyInterceptor("selnolix_menu", "com.example", "com.example.KeyService", null),
                interceptor.registerDynamicKeyInterceptor("red", "com.example", "com.example.KeyService", null),
                interceptor.registerDynamicKeyInterceptor("selnolix_menu", "", "com.example.KeyService", null),
                interceptor.registerDynamicKeyInterceptor("selnolix_menu", "com.example", "com.example.KeyService", null, 5),
                interceptor.registerDynamicKeyInterceptor("selnolix_menu", "com.example", "com.example.KeyService", null,
                        SelnolixKeyInterceptor.InterceptWhileNoRun.FREE_KEY, 5),
                interceptor.registerDynamicKeyInterceptor("selnolix_menu", "com.example", "com.example.KeyService", null, 1, 2, 3),
                interceptor.cancelDynamicKeyInterceptor("selnolix_menu", "com.example", "com.example.KeyService"),
                interceptor.cancelDynamicKeyInterceptor("selnolix_menu", "com.example", "com.example.KeyService")));
        // After setCommonInterceptor(false) and init, isNeedIntercept gives 0 for key 176, and the
        // press's answers match neither CONSUMED nor LEFT_ALONE.
        interceptor.setCommonInterceptor(false);
        interceptor.init();
        assertEquals(0, interceptor.isNeedIntercept("com.example", "com.example.Main", 176, 0));
        assertEquals(Arrays.asList("0", "-1", "0", "-1"), press(176));
    }
}
