/*
 * Checks the rule model on its own: KeyInterceptor's builder validation and save string, the JSON
 * parsers KeyParam, KeyAction and KeyIntent, intent dispatch, and the InterceptKeys rule table. A
 * rule built with KeyInterceptor is turned into JSON by toJSONString and read back by KeyParam, so
 * both sides are checked against the same fields. Robolectric supplies the application on which
 * KeyIntent.invoke starts components.
 */
package android.app;

import static android.app.KeyInterceptor.ActionEnum.DOWN;
import static android.app.KeyInterceptor.ActionEnum.UP;
import static android.app.KeyInterceptor.ActionHandleEnum.HANDLED;
import static android.app.KeyInterceptor.ActionHandleEnum.NOT_NANDLED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnolix.keyinterceptor.InterceptKeys;
import com.selnolix.keyinterceptor.KeyAction;
import com.selnolix.keyinterceptor.KeyIntent;
import com.selnolix.keyinterceptor.KeyParam;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule model: KeyInterceptor's checks and strings, and the JSON that the service reads. */
@RunWith(RobolectricTestRunner.class)
public class KeyRulesTest {

    /**
     * A rule with name n and key 82 and nothing else; it reports no error and is the base for
     * every case.
     */
    private static KeyInterceptor named() {
        return new KeyInterceptor("n", 82);
    }

    /**
     * An intent target with package com.a and class com.a.S, valid as it stands.
     */
    private static KeyInterceptor.KeyIntent intent() {
        return new KeyInterceptor.KeyIntent("com.a", "com.a.S");
    }

    @Test
    public void keyInterceptorReportsEachDefinitionError() {
        assertEquals("", named().getErrorMessage());
        // Each case pairs a builder chain with a fragment its error message must contain. The
        // cases cover a '!' in a package, a ';' in a class, an empty package, two classes for one
        // package, a null action or handled value, DOWN twice, an UP-only long-press rule, a null
        // intent package or type, an unquoted extra key or value, a null conflict handler, and
        // SHORT_PRESS_ONLY on an UP-only rule.
        Object[][] cases = {
            {named().setInterceptActivity("com.a!", "com.a.Main"), "Activity定义不合法"},
            {named().setInterceptActivity("com.a", "com.a.Main;"), "Activity定义不合法"},
            {named().setInterceptActivity("", "com.a.Main"), "Activity定义不合法"},
            {named().setInterceptActivity(new String[] {"com.a"}, new String[] {"X", "Y"}), "Activity定义不合法"},
            {named().setActions(null, HANDLED), "Action1不能为Null"},
            {named().setActions(DOWN, null), "定义了Action1时,Handled1不能为Null"},
            {named().setActions(DOWN, HANDLED, DOWN, HANDLED), "不可以同时拦截down/up两次"},
            {named().setInterceptType(KeyInterceptor.InterceptTypeEnum.LONG_PRESS_ONLY).setActions(UP, HANDLED),
                "必须拦截action-down动作"},
            {named().setActions(DOWN, HANDLED, new KeyInterceptor.KeyIntent(null, "com.a.S")), "packageName不能为null"},
            {named().setActions(DOWN, HANDLED, intent().setIntentType(null)), "intentType不能为null"},
            {named().setActions(DOWN, HANDLED, intent().setExtras("count:3")), "extras值定义不规范"},
            {named().setActions(DOWN, HANDLED, intent().setExtras("\"url\":http://x")), "extras值定义不规范"},
            {named().setConflictHandle(null), "拦截冲突处理不能定义为null"},
            {named().setActions(UP, HANDLED).setInterceptType(KeyInterceptor.InterceptTypeEnum.SHORT_PRESS_ONLY),
                "拦截类型不能定义为null"},
        };
        for (Object[] c : cases) {
            // Uses contains rather than equals, so other text in the message does not fail a case;
            // the fragment doubles as the failure message.
            assertTrue((String) c[1], ((KeyInterceptor) c[0]).getErrorMessage().contains((String) c[1]));
        }
        // Call order matters: LONG_PRESS_ONLY set after the UP-only actions leaves the type
        // reading 1000, while set before them it yields the missing-down error above.
        assertEquals(1000, named().setActions(UP, HANDLED)
                .setInterceptType(KeyInterceptor.InterceptTypeEnum.LONG_PRESS_ONLY).getInterceptType());
        // An extra whose key is quoted passes, unlike the unquoted count:3 above.
        assertEquals("", named().setActions(DOWN, HANDLED, intent().setExtras("\"count\":3")).getErrorMessage());
    }

    @Test
    public void saveStringAndJsonReadBackTheSameRule() {
        // Two packages, one class being android, out of section; a DOWN step with a service
        // intent, two flags and two extras; and an UP step with no intent.
        KeyInterceptor keyInterceptor = named()
                .setInterceptActivity(new String[] {"com.a", "com.b"}, new String[] {"com.a.Main", "android"}, false)
                .setActions(DOWN, HANDLED, intent().setIntentType(KeyInterceptor.KeyIntent.IntentTypeEnum.SERVICE)
                        .setAction("a.X").setFlags("FLAG_ACTIVITY_NEW_TASK", "FLAG_ACTIVITY_CLEAR_TOP")
                        .setExtras("\"count\":3", "\"name\":\"x\""), UP, NOT_NANDLED, null)
                .setInterceptType(KeyInterceptor.InterceptTypeEnum.SHORT_PRESS_ONLY);
        // The round trip through the save string must give identical JSON, intercept type 4000
        // included.
        KeyInterceptor loaded = KeyInterceptor.loadString(keyInterceptor.getSaveString());
        assertEquals(keyInterceptor.toJSONString(), loaded.toJSONString());
        assertEquals(4000, loaded.getInterceptType());
        // A save string with an empty middle field loads as null.
        assertNull(KeyInterceptor.loadString("n;;82"));

        // KeyParam splits the ';'-joined scopes back into arrays and reads the false section flag.
        KeyParam keyParam = KeyParam.parse(loaded.toJSONString());
        assertArrayEquals(new String[] {"com.a", "com.b"}, keyParam.getPackageName());
        assertArrayEquals(new String[] {"com.a.Main", "android"}, keyParam.getClassName());
        assertFalse(keyParam.isInSection());
        assertEquals(Arrays.asList("n", 82, 2), Arrays.asList(keyParam.getInterceptorName(), keyParam.getKeyCode(),
                keyParam.getKeyActions().size()));
        KeyAction down = keyParam.getKeyActions().get(0);
        KeyIntent keyIntent = down.getIntent();
        // DOWN reads as action 0 and HANDLED as result 1, flag names become Intent constants, and
        // extras come back as strings.
        assertEquals(Arrays.asList(0, 1, "a.X", "com.a.S", Arrays.asList(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP),
                "3", "x"), Arrays.asList(down.getAction(), down.getResult(), keyIntent.getAction(), keyIntent.getClassName(),
                keyIntent.getFlags(), keyIntent.getExtras().getAsString("count"), keyIntent.getExtras().getAsString("name")));
        // The UP step's missing intent still parses to a KeyIntent, with a null type.
        assertNull(keyParam.getKeyActions().get(1).getIntent().getType());
    }

    @Test
    public void keyParamReadsScopesHandlingFlagsAndExtras() {
        // A leading '!' on the class is stripped and makes the scope out-of-section.
        KeyParam inverted = KeyParam.parse("{\"packageName\":\"a;b\",\"className\":\"!X;Y\"}");
        assertArrayEquals(new String[] {"X", "Y"}, inverted.getClassName());
        assertFalse(inverted.isInSection());
        // A single android class is repeated once per package, here three times.
        assertArrayEquals(new String[] {"android", "android", "android"},
                KeyParam.parse("{\"packageName\":\"a;b;c\",\"className\":\"android\"}").getClassName());
        // Two packages with three classes cannot pair up, so parsing returns null.
        assertNull(KeyParam.parse("{\"packageName\":\"a;b\",\"className\":\"X;Y;Z\"}"));
        // A package without a class list leaves packageName null.
        assertNull(KeyParam.parse("{\"packageName\":\"a\"}").getPackageName());
        // Text that is not JSON still gives an object, marked by type -1.
        assertEquals(-1, KeyParam.parse("not json").getKeyParamType());

        // Handled words map case-insensitively: true to 1, wait to 2, and false or any unknown
        // word to 0.
        String[] handled = {"TRUE", "wait", "false", "maybe"};
        int[] results = {1, 2, 0, 0};
        for (int i = 0; i < handled.length; i++) {
            assertEquals(results[i], KeyAction.parse("{\"handled\":\"" + handled[i] + "\"}").getResult());
        }
        // action_down matches case-insensitively as 0, and a missing action defaults to 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(KeyAction.parse("{\"action\":\"action_down\"}").getAction(),
                KeyAction.parse("{}").getAction()));
        // An unknown type reads as null, an unknown flag name as 0, and numeric and boolean extras
        // as strings.
        KeyIntent keyIntent = KeyIntent.parse("{\"type\":\"toast\",\"flags\":[\"NO_SUCH_FLAG\"],\"extras\":{\"n\":5,\"b\":true}}");
        assertEquals(Arrays.asList(null, Arrays.asList(0), "5", "true"), Arrays.asList(keyIntent.getType(), keyIntent.getFlags(),
                keyIntent.getExtras().get("n"), keyIntent.getExtras().get("b")));
        // Rules without a scope, actions, intent, flags or extras still describe themselves.
        assertTrue(KeyParam.parse("{\"keyCode\":82,\"keyActions\":[{}]}").toString().contains("\"keyCode\" : 82"));
        // Even an empty string parses to an object whose description shows null fields.
        assertTrue(KeyParam.parse("").toString().contains("\"packageName\" : null"));
        assertTrue(KeyAction.parse("not json").toString().contains("null"));
    }

    @Test
    public void eachIntentTypeDispatchesItsWay() {
        Application app = RuntimeEnvironment.getApplication();
        // Type names are accepted in upper case; each type sends its intent to com.a.S by its own
        // route.
        for (String type : new String[] {"activity", "service", "broadcast"}) {
            KeyIntent.parse("{\"action\":\"a." + type + "\",\"packageName\":\"com.a\",\"className\":\"com.a.S\",\"type\":\""
                    + type.toUpperCase() + "\"}").invoke(app);
        }
        // An intent without a type adds no broadcast, so the broadcast count stays at one.
        KeyIntent.parse("{\"action\":\"a.none\"}").invoke(app);
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals("a.activity", activity.getAction());
        // The activity is started with FLAG_ACTIVITY_NEW_TASK added, which Android requires when
        // starting from the application context.
        assertTrue(0 != (activity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("a.service", shadowOf(app).getNextStartedService().getAction());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("a.broadcast", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void interceptKeysMatchesRulesByTypeNameWindowAndKey() throws Exception {
        // A null rule text parses to an empty table that matches nothing.
        assertFalse(InterceptKeys.parse(null).hasKeyParam("p", "c", 82));
        InterceptKeys keys = InterceptKeys.parse("[{\"interceptorName\":\"menu\",\"keyCode\":82},"
                + "{\"interceptorName\":\"bad\",\"packageName\":\"a;b\",\"className\":\"X;Y;Z\",\"keyCode\":83}]");
        // The rule with mismatched package and class counts is kept out of matching.
        assertFalse(keys.hasKeyParam("a", "X", 83));
        // Parsed rules are filed under type default, not static.
        assertTrue(keys.hasKeyInterceptor("menu", "default"));
        assertFalse(keys.hasKeyInterceptor("menu", "static"));
        // A static lookup still finds the default menu rule for any window on key 82, but not on
        // 84.
        assertTrue(null != keys.getKeyParam("static", "menu", "p", "c", 82));
        assertNull(keys.getKeyParam("static", "menu", "p", "c", 84));

        String json = named().setInterceptActivity("com.a", "com.a.Main", false).toJSONString();
        // Adding the same rule twice succeeds both times; invalid JSON is refused.
        assertTrue(keys.addKeyParam("static", json, true, 1000));
        assertTrue(keys.addKeyParam("static", json, true, 1000));
        assertFalse(keys.addKeyParam("static", "not json", true, 1000));
        // The out-of-section rule matches another package but not its own com.a.Main, and the
        // dynamic type does not see it.
        assertTrue(null != keys.getKeyParam("static", "n", "com.b", "com.a.Main", 82));
        assertNull(keys.getKeyParam("static", "n", "com.a", "com.a.Main", 82));
        assertNull(keys.getKeyParam("dynamic", "n", "com.b", "com.a.Main", 82));
        // One delete removes n entirely despite the double add, and a second delete finds nothing.
        assertTrue(keys.deleteKeyParam("static", "n", 82));
        assertFalse(keys.hasKeyInterceptor("n", "static"));
        assertFalse(keys.deleteKeyParam("static", "n", 82));
    }
}
