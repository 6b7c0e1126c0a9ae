/*
 * Decides, for each key event reported at the queueing, dispatch or view stage, whether a
 * registered interceptor claims it, and then runs the matched action. Rules come from
 * InterceptKeys, parsed in init from a config value or from a default file. They are checked in
 * three tiers: in-memory dynamic registrations tied to a client service and listener, static
 * registrations persisted under FILEPATH, and the shared rule named by COMMON_KEY.
 * isNeedInterceptInPWM chooses a KeyParam and leaves it in mNeedInterceptKeyParam; processKey
 * consumes it, so the two calls must come in that order. Long and short press state lives in
 * shared atomic fields across events, and every binder entry point is synchronized.
 */
package com.android.server;

import android.app.ActivityManager;
import android.app.DynamicRegisterOptions;
import android.app.ISelnolixKeyInterceptListener;
import android.app.ISelnolixKeyInterceptor;
import android.app.KeyInterceptor;
import android.app.StaticRegisterOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.selnolix.keyinterceptor.InterceptKeys;
import com.selnolix.keyinterceptor.KKServerConfig;
import com.selnolix.keyinterceptor.KeyAction;
import com.selnolix.keyinterceptor.KeyIntent;
import com.selnolix.keyinterceptor.KeyParam;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class SelnolixKeyInterceptorService extends ISelnolixKeyInterceptor.Stub {

  private static final String TAG = "KeyInterceptor";
  private Context mContext;
  private AtomicBoolean mIsServiceRunning = new AtomicBoolean(true);//本地记录动态拦截服务是否在运行,减少查询次数
  /**
   * Raised by isServiceRunning and lowered by a timer thread after 5000 ms when the service was
   * found, or after 1000 ms when it was not.
   */
  private AtomicBoolean mCheckServiceLock = new AtomicBoolean(false); //判定当前是否需要进行开启服务查询    true:不需要
  private volatile String mCheckedServiceClass; //the service class that mIsServiceRunning is for
  /**
   * Lowered 5000 ms after being raised by freeBroadcastLock, so the not-running broadcasts and
   * auto-starts for doWhileNoRunning 1000 and 3000 go out at most once per window.
   */
  private AtomicBoolean mBroadcastLock = new AtomicBoolean(false); //自动拉起动态拦截服务锁  true: 发送广播后,等待一段时间后再发送广播
  /**
   * Values used: -1 idle; 0 set on the first dispatch check while a long or short rule waits; 1
   * after LONG_PRESS_REPEAT_NUM dispatch checks; 10 after a release reported a short press; -2 set
   * when a release was claimed at queueing, and put back to -1 by the next down at queueing.
   */
  private AtomicInteger mLongPressLock = new AtomicInteger(-1); //长短按检测状态
  /**
   * Set when a new down reaches the queueing step while mLongPressLock is still 0, that is a
   * second tap during a pending press. The next short-press release at dispatch then returns -1
   * instead of -2 and clears the flag.
   */
  private AtomicBoolean mForbidRekey = new AtomicBoolean(false);
  /**
   * KeyInterceptor objects registered statically with handleRegister 1000. They are written to
   * StaticInterceptor.txt, and init merges them into every newly parsed rule set.
   */
  private List<KeyInterceptor> mStaticInterceptor = new ArrayList<KeyInterceptor>();
  private int mInterceptorNum = 0;
  /**
   * Each entry is {interceptorName, key code or package name as text, SAVE or NOT_SAVE}. Every
   * lookup scans from the end, so the last entry is tried first.
   */
  private List<String[]> mStaticKey = new ArrayList<String[]>();
  /**
   * Dynamic registrations exist only in memory; nothing here writes them to disk.
   */
  private List<DynamicKeyInfo> mDynamicKey = new ArrayList<DynamicKeyInfo>();
  /**
   * mDynamicKeySize and mStaticKeySize are counted by hand beside each add and remove. They must
   * match the list sizes, because every loop is bounded by them.
   */
  private int mDynamicKeySize = 0;
  private int mStaticKeySize = 0;
  /**
   * Parsed rule set consulted by every lookup. The register and cancel methods keep it in step
   * through addKeyParam and deleteKeyParam.
   */
  private InterceptKeys interceptKeys;
  private KKServerConfig mConfig;
  /**
   * Rule chosen by the last matching isNeedInterceptInPWM call. It is cleared at the start of each
   * such call and after each processKey.
   */
  private KeyParam mNeedInterceptKeyParam = null;
  /**
   * Set true at the start of every isNeedInterceptInPWM call. It is cleared when a call ends
   * without interception while mLongPressLock is below 10.
   */
  private AtomicBoolean passKey = new AtomicBoolean(false);
  /**
   * Result of the last processKey, reset to -1 at every queueing step. A non-negative value r
   * makes later dispatch checks answer 10 + r instead of asking for processing again.
   */
  private AtomicInteger lastProcessResult = new AtomicInteger(-1);
  /**
   * Counts dispatch-step checks since the last queueing step: it is reset to 0 there and
   * incremented on each dispatch call, so the first dispatch sees 1.
   */
  private AtomicInteger keyRepeatNum = new AtomicInteger(0);
  /**
   * Turns true only when a non-empty config value has been parsed. Parsing the default file leaves
   * it false, so init asks the config again.
   */
  private AtomicBoolean mInit = new AtomicBoolean(false);
  /**
   * Counts init attempts; once it reaches INIT_RETRY_MAX (4), init does nothing more.
   */
  private AtomicInteger mRetryTimes;
  private static final String KEY = "selnolixInterceptKey";
  private static final String COMMON_KEY = "android";
  private static final String INTERCEPT_IN_PWM = "<PhoneWindowManager>";
  /**
   * Press kinds that isNeedInterceptProcess maps from a rule's intercept type. Kinds above
   * INTERCEPT_PRESS_LIMIT (long and short) go through press tracking; plain and serial (-1) do
   * not.
   */
  private static final int INTERCEPT_PRESS_LIMIT = 0;
  private static final int INTERCEPT_PRESS_LONG = 1;
  private static final int INTERCEPT_PRESS_SHORT = 2;
  private static final int INTERCEPT_SERIAL_KEY = -1;
  private static final String INTERCEPTOR_TYPE_NULL = "null_interceptor";
  private static final String INTERCEPTOR_TYPE_COMMON = "common_interceptor";
  private static final String INTERCEPTOR_TYPE_STATIC = "static_interceptor";
  private static final String INTERCEPTOR_TYPE_DYNAMIC = "dynamic_interceptor";
  private static final int INTERCEPTOR_DELIVER = 4;
  private static final int ACTION_DOWN = 0;
  private static final int ACTION_UP = 1;
  /**
   * Both files live in FILEPATH and end with WRITE_FINISH. A file whose last line lacks the marker
   * is ignored on load, so a write cut short loses the whole file rather than part of it.
   */
  private static final String STATIC_KEY_FILENAME = "StaticKey.txt";
  private static final String STATIC_INTERCEPTOR_FILENAME = "StaticInterceptor.txt";
  private static final String FILEPATH =
      "/data/misc/selnolix/com.selnolix.keyintercept/";
  private static final String WRITE_FINISH = "finish";
  /**
   * Third field of an mStaticKey entry. NOT_SAVE entries stay in memory but saveStaticKey skips
   * them.
   */
  private static final String SAVE = "save";
  private static final String NOT_SAVE = "not save";
  private static final String REGISTER_TYPE_STATIC = "static";
  private static final String REGISTER_TYPE_DYNAMIC = "dynamic";
  private static final String REGISTER_TYPE_DEFAULT = "default";
  /**
   * A down held through this many dispatch checks counts as a long press.
   */
  private static final int LONG_PRESS_REPEAT_NUM = 5;
  private static final int INIT_RETRY_MAX = 4;

  //wait feedback
  private static final int FORWARD = 0;
  /**
   * processKey results: FORWARD lets the key through and FINISH_HANDLED consumes it.
   * WAIT_FEED_BACK is a rule result meaning the client decides by a reply broadcast.
   */
  private static final int FINISH_HANDLED = 1;
  private static final int WAIT_FEED_BACK = 2;
  /**
   * Plain and serial rules answer only the queueing and dispatch steps; at the ViewRootImpl step
   * they fall through to 0.
   */
  private static final int INTERCEPT_STEP_BEFORE_QUEUEING = 0; //beforeQueueing
  private static final int INTERCEPT_STEP_BEFORE_DISPATCH = 1; //beforeDispatch
  private static final int INTERCEPT_STEP_VIEWROOTIMPL = 2;//ViewRootImpl
  private static final String ACTION_FEED_BACK = "selnolix.action.INTERCEPTOR_KEY_FEED_BACK";
  /**
   * True while processCommonKey waits for a reply. FeedBackReceiver stores an intent only while it
   * is set, and clears it to end the wait.
   */
  private AtomicBoolean needWaitFeedBack;
  /**
   * Default wait in milliseconds. The system property WAIT_FEED_BACK_TIME_MAX_KEY replaces it when
   * set.
   */
  private static final int WAIT_FEED_BACK_TIME_MAX_MS = 700;
  private static final String WAIT_FEED_BACK_TIME_MAX_KEY = "selnolix.interceptorkey.timeout";
  private BroadcastReceiver mFeedBackReceiver;
  /**
   * Reply handed over by FeedBackReceiver; getResultFromFeedBackIntent reads and clears it.
   */
  private Intent mFeedBackIntent;

  /**
   * Loads both saved files first, because init merges mStaticInterceptor into whatever rule set it
   * parses.
   */
  public SelnolixKeyInterceptorService(Context context) {

    mDynamicKeySize = 0;
    mStaticKeySize = 0;
    mInterceptorNum = 0;
    loadStaticInterceptor();

    loadStaticKey();
    mNeedInterceptKeyParam = null;
    mRetryTimes = new AtomicInteger(0);
    mConfig = KKServerConfig.getInstance();
    this.mContext = context;

    needWaitFeedBack = new AtomicBoolean(false);
    // The receiver holds the service only through a SoftReference.
    mFeedBackReceiver = new FeedBackReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_FEED_BACK);
    // The feedback decides whether a key reaches the window, as injecting it would: only a
    // sender that holds INJECT_EVENTS is heard.
    context.registerReceiver(mFeedBackReceiver, filter, android.Manifest.permission.INJECT_EVENTS, null);
    mFeedBackIntent = null;

    // On this first call interceptKeys is still null, so init skips the config and parses the
    // default file.
    init();

  }

  @Override
  public synchronized void init() {

    // Runs at most INIT_RETRY_MAX times in total and stops once a config value has been parsed.
    // Example: the constructor's call parses the default file (attempt 1). The next three calls
    // from entry points ask the config, and the first non-empty value replaces the rule set and
    // sets mInit.
    if (!mInit.get() && INIT_RETRY_MAX > mRetryTimes.get()) {
      String json = null;
      boolean parsed = false; //the saved static rules go into each newly parsed rule set once

      // The config is asked only once a rule set exists, that is from the second attempt on.
      if (null != interceptKeys) {
        json = mConfig.getValueByKey(mContext, KEY);
      }

      if (!TextUtils.isEmpty(json)) {
        mInit.set(true);
        parsed = true;
        try {
          interceptKeys = InterceptKeys.parse(json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if (null == interceptKeys) {
        json = getDefaultJsonString();
        parsed = true;

        try {
          interceptKeys = InterceptKeys.parse(json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // Saved static interceptors are re-added to each freshly parsed rule set, since the parsed
      // text lacks them. If one add throws, the remaining ones are skipped.
      if (parsed && null != interceptKeys) {
        try {
          for (KeyInterceptor staticInterceptor : mStaticInterceptor) {
            interceptKeys.addKeyParam(REGISTER_TYPE_STATIC, staticInterceptor.toJSONString(),
                staticInterceptor.isNeedInterceptInPWM(), staticInterceptor.getInterceptType());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      mRetryTimes.addAndGet(1);
    }
  }

  @Override
  protected void dump(FileDescriptor fd, PrintWriter pw, String args[]) {
    if (args == null) return;
    pw.println("dumpsys keyinterceptor ");
    pw.println();
    if (args.length > 0) {
      if (args[0].equals("DynamicKey")) {

        pw.println("keyinterceptor DynamicKey :");
        for (int i = mDynamicKeySize - 1; i >= 0; i--) {
          pw.println("Name :" + mDynamicKey.get(i).interceptorName);
          pw.println("keyCode:" + mDynamicKey.get(i).keyCode);
          pw.println("keyName:" + KeyEvent.keyCodeToString(mDynamicKey.get(i).keyCode));
          pw.println("packageName:" + mDynamicKey.get(i).packageName);
          pw.println("className:" + mDynamicKey.get(i).className);
          pw.println();
        }
      } else if (args[0].equals("StaticKey")) {
        pw.println("Interceptor Statickey:");
        for (int i = mStaticKeySize - 1; i >= 0; i--) {
          pw.println("devuser  keyinterceptor Statickey :");
          pw.println("Name :" + mStaticKey.get(i)[0]);
          pw.println("keyCode :" + mStaticKey.get(i)[1]);
          // Only numeric second fields get a key name; entries from registerStaticKeyInterceptor
          // hold a package name there.
          if (TextUtils.isDigitsOnly(mStaticKey.get(i)[1])) {
            pw.println("keyName:" + KeyEvent.keyCodeToString(Integer.parseInt(mStaticKey.get(i)[1])));
          }
          pw.println();
        }
      } else {
        pw.println("Usage: 'dumpsys keyinterceptor DynamicKey/StaticKey'");
        pw.println("Show Keyinterceptor DynamicKey and StaticKey");
      }

    } else {
      pw.println("keyinterceptor DynamicKey :");
      for (int i = mDynamicKeySize - 1; i >= 0; i--) {
        pw.println("Name :" + mDynamicKey.get(i).interceptorName);
        pw.println("keyCode:" + mDynamicKey.get(i).keyCode);
        pw.println("keyName:" + KeyEvent.keyCodeToString(mDynamicKey.get(i).keyCode));
        pw.println("packageName:" + mDynamicKey.get(i).packageName);
        pw.println("className:" + mDynamicKey.get(i).className);
        pw.println();
      }

      pw.println(
          "//////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
      pw.println();
      pw.println();
      pw.println(" keyinterceptor Statickey :");
      for (int i = mStaticKeySize - 1; i >= 0; i--) {
        pw.println("Name :" + mStaticKey.get(i)[0]);
        pw.println("keyCode :" + mStaticKey.get(i)[1]);
        if (TextUtils.isDigitsOnly(mStaticKey.get(i)[1])) {
          pw.println("keyName:" + KeyEvent.keyCodeToString(Integer.parseInt(mStaticKey.get(i)[1])));
        }
        pw.println();
      }
    }
  }

  /**
   * Reads the whole default rule file: the \A delimiter matches only at the start of input, so
   * next() returns everything. A missing file, or an empty one (NoSuchElementException), yields
   * null.
   */
  private String getDefaultJsonString() {
    String result = null;
    Scanner scanner = null;
    try {
      InputStream is = new FileInputStream("/system/etc/intercept_key_default.txt");
      scanner = new Scanner(is, "UTF-8");
      result = scanner.useDelimiter("\\A").next();
    } catch (IOException | NoSuchElementException e) {
      e.printStackTrace();
    } finally {
      if (null != scanner) {
        scanner.close();
      }
    }
    return result;
  }

  /**
   * Static entries compare their second field with the decimal text of keyCode, so a package-name
   * entry never matches; dynamic entries compare the stored int. Any other registerType returns
   * false.
   */
  @Override
  public synchronized boolean isRegistered(String registerType, String interceptorName,
      int keyCode) {
    Log.d(TAG, "拦截注册检测 : " + registerType + ", Name:" + interceptorName + ", keyCode:" + keyCode);

    if (!mInit.get()) {
      init();
    }

    if (registerType.equals(REGISTER_TYPE_STATIC)) {
      for (int i = mStaticKeySize - 1; i >= 0; i--) {
        if (mStaticKey.get(i)[0].equals(interceptorName) && mStaticKey.get(i)[1].equals(
            keyCode + "")) {
          return true;
        }
      }
    } else if (registerType.equals(REGISTER_TYPE_DYNAMIC)) {
      for (int i = mDynamicKeySize - 1; i >= 0; i--) {
        if (mDynamicKey.get(i).interceptorName.equals(interceptorName)
            && keyCode == mDynamicKey.get(i).keyCode) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public synchronized int staticRegister(KeyInterceptor keyInterceptor,
      StaticRegisterOptions options) {

    if (!mInit.get()) {
      init();
    }

    String interceptorName = keyInterceptor.getInterceptorName();
    int keyCode = keyInterceptor.getKeyCode();
    int interceptType = keyInterceptor.getInterceptType();
    boolean isNeedInPWM = keyInterceptor.isNeedInterceptInPWM();
    int conflictHandle = keyInterceptor.getConflictHandle();

    int registerPosition = options.getRegisterPosition();
    int handleRegister = options.getHandleRegister();

    String interceptorJSONString = keyInterceptor.toJSONString();

    Log.d(TAG, "静态拦截注册 : " + interceptorJSONString);

    // Names already listed under the default type are the ones registerStaticKeyInterceptor
    // accepts, so this path declines them with 0.
    if (interceptKeys.hasKeyInterceptor(interceptorName, REGISTER_TYPE_DEFAULT)) {
      return 0;
    }

    // With conflictHandle 1000 the existing registration stays. With 2000 it is cancelled from the
    // rules, the lists and the files before the new rule is added. Any other value is refused.
    if (isRegistered(REGISTER_TYPE_STATIC, interceptorName, keyCode)) {
      switch (conflictHandle) {
        case 1000:
          return 0;
        case 2000:
          if (1 != cancelStaticRegister(interceptorName, keyCode)) {
            return -1111;
          }
          if (!interceptKeys.addKeyParam(REGISTER_TYPE_STATIC, interceptorJSONString, isNeedInPWM, interceptType)) {
            return -1112;
          }
          break;
        default:
          return -1113;
      }
    } else {
      if (!interceptKeys.addKeyParam(REGISTER_TYPE_STATIC, interceptorJSONString, isNeedInPWM,
          interceptType)) {
        return -1114;
      }
    }

    String[] staticKey;
    // handleRegister 1000 keeps the KeyInterceptor in mStaticInterceptor and marks the entry SAVE,
    // so both survive a restart. 2000 marks it NOT_SAVE, so it lasts only until the service
    // restarts.
    switch (handleRegister) {
      case 1000:
        mStaticInterceptor.add(keyInterceptor);

        staticKey = new String[] {
            interceptorName, keyCode + "", SAVE
        };
        break;
      case 2000:
        staticKey = new String[] {
            interceptorName, keyCode + "", NOT_SAVE
        };
        break;
      default:
        return -1121;
    }

    // Position sets priority because lookups scan mStaticKey from the end: 1000 appends, so this
    // interceptor is tried first, and 2000 inserts at index 0, so it is tried last. Example: with
    // entries [A, B], appending C gives the order C, B, A, and inserting C gives B, A, C.
    switch (registerPosition) {
      case 1000:
        mStaticKey.add(staticKey);
        mStaticKeySize = mStaticKeySize + 1;
        saveStaticKey();
        saveStaticInterceptor();

        return 1;
      case 2000:
        mStaticKey.add(0, staticKey);
        mStaticKeySize = mStaticKeySize + 1;
        saveStaticKey();

        saveStaticInterceptor();
        return 1;
      default:
        return -1122;
    }
  }

  /**
   * Older registration keyed by interceptor name and package instead of key code. It accepts only
   * names already in the default rules (else -3) and leaves interceptKeys unchanged. registerType
   * 1000 appends and 2000 inserts at the front, both refusing an exact duplicate with -30. 3000
   * removes one matching entry and appends the new one. Other types return -2003.
   */
  @Override
  public synchronized int registerStaticKeyInterceptor(String interceptorName, String packageName,
      int registerType) {

    if (!mInit.get()) {
      init();
    }

    if (interceptKeys.hasKeyInterceptor(interceptorName, REGISTER_TYPE_DEFAULT)) {
      String statickey[] = {
          interceptorName, packageName, SAVE
      };
      if (1000 == registerType) {
        for (int i = mStaticKeySize - 1; i >= 0; i--) {
          if (mStaticKey.get(i)[0].equals(interceptorName) && mStaticKey.get(i)[1].equals(
              packageName)) {
            return -30;
          }
        }
        mStaticKey.add(statickey);
        mStaticKeySize = mStaticKeySize + 1;
        saveStaticKey();
        return 1;
      } else if (2000 == registerType) {
        for (int i = mStaticKeySize - 1; i >= 0; i--) {
          if (mStaticKey.get(i)[0].equals(interceptorName) && mStaticKey.get(i)[1].equals(
              packageName)) {
            return -30;
          }
        }
        mStaticKey.add(0, statickey);
        mStaticKeySize = mStaticKeySize + 1;
        saveStaticKey();
        return 1;
      } else if (3000 == registerType) {
        cancelStaticKeyInterceptor(interceptorName, packageName);

        mStaticKey.add(statickey);
        mStaticKeySize = mStaticKeySize + 1;
        saveStaticKey();

        return 1;
      }

      return -2003;
    } else {
      return -3;
    }
  }

  /**
   * Removes only the newest entry matching name and package, then rewrites StaticKey.txt; returns
   * -30 when none matches. interceptKeys and mStaticInterceptor are left alone.
   */
  @Override
  public synchronized int cancelStaticKeyInterceptor(String interceptorName, String packageName) {

    if (!mInit.get()) {
      init();
    }
    for (int i = mStaticKeySize - 1; i >= 0; i--) {
      if (mStaticKey.get(i)[0].equals(interceptorName) && mStaticKey.get(i)[1].equals(packageName)) {
        mStaticKey.remove(i);
        mStaticKeySize = mStaticKeySize - 1;
        saveStaticKey();
        return 1;
      }
    }
    return -30;
  }

  /**
   * Removes a static registration from mStaticInterceptor, mStaticKey and interceptKeys, then
   * rewrites both files. A positive keyCode removes that one registration. Zero removes every
   * registration of the name, and keyCode is reused as a negative counter of the matches still to
   * remove.
   */
  @Override
  public synchronized int cancelStaticRegister(String interceptorName, int keyCode) {

    if (!mInit.get()) {
      init();
    }

    Log.d(TAG, "注销静态拦截 : Name:" + interceptorName + ", keyCode:" + keyCode);

    int[] needClearLocation = null;
    // First pass over mStaticInterceptor: exact matches are removed at once. With keyCode 0, every
    // other match's index is collected and keyCode drops by one each time. Example: matches at
    // indices 3 and 1 give needClearLocation [3, 1] and keyCode -2.
    for (int i = mStaticInterceptor.size() - 1; i >= 0; i--) {
      if (mStaticInterceptor.get(i).getInterceptorName().equals(interceptorName)) {
        if (mStaticInterceptor.get(i).getKeyCode() == keyCode) {
          mStaticInterceptor.remove(i);
        } else if (0 >= keyCode) {
          if (null == needClearLocation) {
            needClearLocation = new int[] {
                i
            };
          } else {
            needClearLocation = Arrays.copyOf(needClearLocation, needClearLocation.length + 1);
            needClearLocation[needClearLocation.length - 1] = i;
          }
          keyCode = keyCode - 1;
        }
      }
    }
    // The indices were gathered from high to low, so removing them in order leaves the pending
    // ones in place. Each removal raises keyCode, so the example returns to 0 before the second
    // pass.
    if (-1 >= keyCode) {
      for (int l : needClearLocation) {
        mStaticInterceptor.remove(l);
        keyCode = keyCode + 1;
      }
      if (0 != keyCode) {
        return -1011;
      }
    }

    needClearLocation = null;
    // Second pass does the same over mStaticKey. It deletes the rule from interceptKeys before
    // removing the entry, so both stay in step.
    for (int i = mStaticKeySize - 1; i >= 0; i--) {
      if (mStaticKey.get(i)[0].equals(interceptorName)) {
        if (mStaticKey.get(i)[1].equals(keyCode + "")) {

          if (interceptKeys.deleteKeyParam(REGISTER_TYPE_STATIC, interceptorName, keyCode)) {
            mStaticKey.remove(i);
            mStaticKeySize = mStaticKeySize - 1;
            saveStaticKey();
            saveStaticInterceptor();
            return 1;
          }
          return -1012;

        } else if (0 >= keyCode) {
          if (null == needClearLocation) {
            needClearLocation = new int[] {
                i
            };
          } else {
            needClearLocation = Arrays.copyOf(needClearLocation, needClearLocation.length + 1);
            needClearLocation[needClearLocation.length - 1] = i;
          }
          keyCode = keyCode - 1;
        }
      }
    }
    if (-1 >= keyCode) {
      for (int l : needClearLocation) {

        // Non-numeric second fields (package-name entries) are deleted from interceptKeys with key
        // code 0.
        if (interceptKeys.deleteKeyParam(REGISTER_TYPE_STATIC, mStaticKey.get(l)[0],
            TextUtils.isDigitsOnly(mStaticKey.get(l)[1]) ? Integer.parseInt(mStaticKey.get(l)[1]) : 0)) {
          mStaticKey.remove(l);
          mStaticKeySize = mStaticKeySize - 1;
          keyCode = keyCode + 1;
        } else {
          return -1021;
        }
      }
      if (0 != keyCode) {
        return -1022;
      } else {
        saveStaticKey();
        saveStaticInterceptor();
        return 1;
      }
    }
    // Reached when the second pass matched nothing for this name.
    return 0;
  }

  /**
   * Follows the same conflict rules as staticRegister. The registration is only appended to
   * mDynamicKey in memory, together with the caller's listener, service class and options.
   */
  @Override
  public synchronized int dynamicRegister(KeyInterceptor keyInterceptor, String packageName,
      String className, ISelnolixKeyInterceptListener listener, DynamicRegisterOptions options) {

    if (!mInit.get()) {
      init();
    }

    String interceptorName = keyInterceptor.getInterceptorName();
    int keyCode = keyInterceptor.getKeyCode();
    int interceptType = keyInterceptor.getInterceptType();
    boolean isNeedInPWM = keyInterceptor.isNeedInterceptInPWM();
    int conflictHandle = keyInterceptor.getConflictHandle();

    int handleWhileNoRun = options.getHandleRegisterWhileNoRun();
    int interceptWhileNoRun = options.getInterceptWhileNoRun();
    String serviceAction = options.getServiceAction();

    String interceptorJSONString = keyInterceptor.toJSONString();

    Log.d(TAG, "动态拦截注册:" + interceptorJSONString);

    if (interceptKeys.hasKeyInterceptor(interceptorName, REGISTER_TYPE_DEFAULT)) {
      return 0;
    }

    if (isRegistered(REGISTER_TYPE_DYNAMIC, interceptorName, keyCode)) {
      switch (conflictHandle) {
        case 1000:
          return 0;
        case 2000:
          // The old registration is cancelled without checking the result, unlike the static path.
          cancelDynamicRegister(interceptorName, keyCode);

          if (!interceptKeys.addKeyParam(REGISTER_TYPE_DYNAMIC, interceptorJSONString, isNeedInPWM, interceptType)) {
            return -2111;
          }
          break;
        default:
          return -2112;
      }
    } else {
      if (!interceptKeys.addKeyParam(REGISTER_TYPE_DYNAMIC, interceptorJSONString, isNeedInPWM,
          interceptType)) {
        return -2113;
      }
    }

    // Appended last, so isNeedInterceptInPWM tries it before older dynamic entries.
    DynamicKeyInfo dynamickey =
        new DynamicKeyInfo(interceptorName, packageName, className, listener, interceptWhileNoRun,
            handleWhileNoRun, keyCode, serviceAction);
    mDynamicKey.add(dynamickey);
    mDynamicKeySize = mDynamicKeySize + 1;
    return 1;
  }

  /**
   * Older dynamic registration for a name listed in the default rules (else -3). Both no-run
   * options are checked against their accepted codes, returning -2005 or -2006 otherwise. The
   * entry is stored with keyCode 0, the mark that cancelDynamicKeyInterceptor matches.
   */
  @Override
  public synchronized int registerDynamicKeyInterceptor(String interceptorName, String packageName,
      String className, ISelnolixKeyInterceptListener listener, int interceptWhileNoRunning,
      int doWhileNoRunning) {

    if (!mInit.get()) {
      init();
    }

    if (interceptKeys.hasKeyInterceptor(interceptorName, REGISTER_TYPE_DEFAULT)) {

      switch (interceptWhileNoRunning) {
        case 1000:
        case 2000:
        case 3000:
        case 3100:
        case 4000:
          switch (doWhileNoRunning) {
            case 1000:
            case 2000:
            case 3000:
              DynamicKeyInfo dynamickey =
                  new DynamicKeyInfo(interceptorName, packageName, className, listener,
                      interceptWhileNoRunning, doWhileNoRunning);
              // The old entry for the same name, package and class is removed before the new one
              // is added, so the cancel cannot hit the new entry.
              cancelDynamicKeyInterceptor(interceptorName, packageName, className);

              mDynamicKey.add(dynamickey);
              mDynamicKeySize = mDynamicKeySize + 1;
              return 1;

            default:
              return -2006;
          }
        default:
          return -2005;
      }
    } else {
      return -3;
    }
  }

  /**
   * Mirrors the second pass of cancelStaticRegister over mDynamicKey. A matching keyCode is
   * removed from interceptKeys and the list; a keyCode of 0 or less gathers every other entry of
   * the name and counts down. A bulk delete that interceptKeys refuses leaves the counter below 0
   * and returns -2021. Nothing is written to disk.
   */
  @Override
  public synchronized int cancelDynamicRegister(String interceptorName, int keyCode) {

    if (!mInit.get()) {
      init();
    }

    Log.d(TAG, "注销动态拦截 : Name:" + interceptorName + ", keyCode:" + keyCode);
    int[] needClearLocation = null;
    for (int i = mDynamicKeySize - 1; i >= 0; i--) {
      if (mDynamicKey.get(i).interceptorName.equals(interceptorName)) {
        if (keyCode == mDynamicKey.get(i).keyCode) {

          if (interceptKeys.deleteKeyParam(REGISTER_TYPE_DYNAMIC, interceptorName, keyCode)) {
            mDynamicKey.remove(i);
            mDynamicKeySize = mDynamicKeySize - 1;
            return 1;
          }
          return -2011;
        } else if (0 >= keyCode) {
          if (null == needClearLocation) {
            needClearLocation = new int[] {
                i
            };
          } else {
            needClearLocation = Arrays.copyOf(needClearLocation, needClearLocation.length + 1);
            needClearLocation[needClearLocation.length - 1] = i;
          }
          keyCode = keyCode - 1;
        }
      }
    }
    if (-1 >= keyCode) {
      for (int l : needClearLocation) {
        if (interceptKeys.deleteKeyParam(REGISTER_TYPE_DYNAMIC, mDynamicKey.get(l).interceptorName,
            mDynamicKey.get(l).keyCode)) {
          mDynamicKey.remove(l);
          mDynamicKeySize = mDynamicKeySize - 1;
          keyCode = keyCode + 1;
        }
      }
      if (0 != keyCode) {
        return -2021;
      } else {
        return 1;
      }
    }
    return 0;
  }

  /**
   * Removes only the newest entry with keyCode 0 that matches name, package and class, leaving
   * interceptKeys untouched; returns -30 if none matches.
   */
  @Override
  public synchronized int cancelDynamicKeyInterceptor(String interceptorName, String packageName,
      String className) {

    if (!mInit.get()) {
      init();
    }

    for (int i = mDynamicKeySize - 1; i >= 0; i--) {
      if (mDynamicKey.get(i).interceptorName.equals(interceptorName) && mDynamicKey.get(
          i).packageName.equals(packageName) && mDynamicKey.get(i).className.equals(className)
          && 0 == mDynamicKey.get(i).keyCode) {
        Log.d(TAG, "cancel dynamic key interceptor:"
            + mDynamicKey.get(i).interceptorName
            + ","
            + mDynamicKey.get(i).packageName
            + ","
            + mDynamicKey.get(i).className);
        mDynamicKey.remove(i);
        mDynamicKeySize = mDynamicKeySize - 1;
        return 1;
      }
    }
    return -30;
  }

  @Override
  public synchronized void setCommonInterceptor(boolean enable){
  }

  /**
   * Returns 0 for every input.
   */
  @Override
  public synchronized int isNeedIntercept(String packageName, String className, int keyCode,
      int keyAction) {
    return 0;
  }

  /**
   * Walks dynamic entries, then static entries, then the COMMON_KEY rule, newest first within each
   * list. It returns the first answer from isNeedInterceptProcess other than -100 and stores the
   * matched KeyParam for processKey. Answers: 0 lets the key through; -1 holds it while the press
   * kind is undecided; -2 reports a short-press release; 1, 2 or 3 ask for processKey with that
   * processType; 10 + r means processKey already returned r for this press.
   */
  @Override
  public synchronized int isNeedInterceptInPWM(String packageName, String className, int keyCode,
      int keyAction, int step) {

    if (!mInit.get()) {
      init();
    }

    passKey.set(true);
    mNeedInterceptKeyParam = null;
    // Quick exit when no rule of any tier names this package, class and key.
    if (!interceptKeys.hasKeyParam(packageName, className, keyCode)) {
      return 0;
    }

    // The queueing step starts a new event, so the per-event counters reset. A lock left at -2 by
    // the previous release returns to idle on the next down.
    if (INTERCEPT_STEP_BEFORE_QUEUEING == step) {
      if (-2 == mLongPressLock.get() && keyAction == ACTION_DOWN) {
        mLongPressLock.set(-1);
      }
      lastProcessResult.set(-1);
      keyRepeatNum.set(0);
    } else if (INTERCEPT_STEP_BEFORE_DISPATCH == step) {
      keyRepeatNum.getAndIncrement();
    }

    KeyParam keyParam = null;
    DynamicKeyInfo dynamicKeyInfo = null;
    for (int i = mDynamicKeySize - 1; i >= 0; i--) {

      keyParam = interceptKeys.getKeyParam(REGISTER_TYPE_DYNAMIC, mDynamicKey.get(i).interceptorName,
          packageName, className, keyCode);
      if (null == keyParam) {//如果不存在对应拦截配置,跳过
        continue;
      }

      dynamicKeyInfo = mDynamicKey.get(i);
      // A running client's rule is evaluated with processType 1. -100 means the rule does not
      // cover this action, so the loop tries the next entry.
      if (isServiceRunning(dynamicKeyInfo.className)) {
        int processNeedResult = isNeedInterceptProcess(dynamicKeyInfo, keyParam, keyAction, step, 1);
        if (-100 != processNeedResult) {
          mNeedInterceptKeyParam = keyParam;
          return processNeedResult;
        }

      } else {
        // doWhileNoRunning 1000 broadcasts that the client is not running, at most once per 5000
        // ms lock window. 2000 broadcasts every time and drops the registration. 3000 broadcasts
        // and starts the client's service, throttled by the same lock.
        switch (dynamicKeyInfo.doWhileNoRunning) {
          case 1000:
            if (mBroadcastLock.compareAndSet(false, true)) {
              sendNoRunningBroadcast(dynamicKeyInfo.packageName, dynamicKeyInfo.className);
              freeBroadcastLock();
            }
            break;
          case 2000:
            sendNoRunningBroadcast(dynamicKeyInfo.packageName, dynamicKeyInfo.className);
            // keyCode 0 marks a registration made by registerDynamicKeyInterceptor, which only
            // cancelDynamicKeyInterceptor removes.
            if (0 == dynamicKeyInfo.keyCode) {
              cancelDynamicKeyInterceptor(dynamicKeyInfo.interceptorName, dynamicKeyInfo.packageName, dynamicKeyInfo.className);
            } else {
              cancelDynamicRegister(dynamicKeyInfo.interceptorName, dynamicKeyInfo.keyCode);
            }
            break;
          case 3000:
            if (mBroadcastLock.compareAndSet(false, true)) {
              sendNoRunningBroadcast(dynamicKeyInfo.packageName, dynamicKeyInfo.className);
              autoStartService(dynamicKeyInfo.packageName, dynamicKeyInfo.className, dynamicKeyInfo.serviceAction);
              freeBroadcastLock();
            }
            break;
          default:
            break;
        }

        // interceptWhileNoRunning 1000 goes on to the next interceptor, and 2000 lets the key
        // through at once. 3000, 3100 and 4000 still evaluate the rule, and processDynamicKey then
        // blocks or carries on according to the same code.
        switch (dynamicKeyInfo.interceptWhileNoRunning) {
          case 1000:
            Log.d(TAG, "该按键有需要进行的拦截,但动态注册的服务未运行,依照配置,继续检测其他拦截");
            break;
          case 2000:
            Log.d(TAG, "该按键有需要进行的拦截,但动态注册的服务未运行,依照配置,释放按键");
            return 0;
          case 3000:
          case 3100:
          case 4000:
            int processNeedResult = isNeedInterceptProcess(dynamicKeyInfo, keyParam, keyAction, step, 1);
            if (-100 != processNeedResult) {
              mNeedInterceptKeyParam = keyParam;
              return processNeedResult;
            }
            break;
          default:
            break;
        }
      }


    }

    keyParam = null;
    // Static entries are evaluated with processType 2.
    for (int i = mStaticKeySize - 1; i >= 0; i--) {

      keyParam = interceptKeys.getKeyParam(REGISTER_TYPE_STATIC, mStaticKey.get(i)[0], packageName,
          className, keyCode);
      if (null == keyParam) {//如果不存在对应拦截配置,跳过
        continue;
      }
      int processNeedResult = isNeedInterceptProcess(mStaticKey.get(i), keyParam, keyAction, step,
          2);
      if (-100 != processNeedResult) {
        mNeedInterceptKeyParam = keyParam;
        return processNeedResult;
      }
    }

    // Last tier: the shared rule stored under the default type with name COMMON_KEY, evaluated
    // with processType 3.
    keyParam = interceptKeys.getKeyParam(REGISTER_TYPE_DEFAULT, COMMON_KEY, packageName, className,
        keyCode);
    if (null == keyParam) {//如果不存在对应拦截配置,跳过
      // passKey is cleared unless a short press has already been reported (lock 10 or more).
      if (10 > mLongPressLock.get()) {
        passKey.set(false);
      }
      // With no rule left, a release at dispatch still finishes pending press tracking. Lock 0
      // means a long or short rule was waiting, so the release reports a short press with -2, or
      // returns -1 and clears mForbidRekey for the second tap of a double click. Any other lock
      // resets to -1.
      if (ACTION_UP == keyAction && INTERCEPT_STEP_BEFORE_DISPATCH == step) {
        if (0 == mLongPressLock.get()) {
          if (mForbidRekey.get()) {
            //双击行为,去掉第二次的检测
            mForbidRekey.set(false);
            return -1;
          }
          mLongPressLock.set(10);
          return -2; //短按抬起
        } else {
          mLongPressLock.set(-1); //复位长按锁
        }
      }
      return 0;

    }

    //公共按键
    int processNeedResult = isNeedInterceptProcess(COMMON_KEY, keyParam, keyAction, step, 3);
    if (-100 != processNeedResult) {
      mNeedInterceptKeyParam = keyParam;
      return processNeedResult;
    }

    return 0;
  }

  /**
   * Evaluates one rule for one event and returns -100 when the rule has no action for this down or
   * up, so the caller moves on. Long and short rules also read and move mLongPressLock,
   * keyRepeatNum and mForbidRekey. interceptStepValue is the processType the caller passes to
   * processKey when the rule claims the key.
   */
  private synchronized int isNeedInterceptProcess(Object registerKeyInfo, KeyParam keyParam,
      int keyAction, int step, int interceptStepValue, boolean... isInPWM) {

    // The optional flag defaults to true; false makes the method answer 0 once the type is mapped.
    boolean isinPWM;
    if (isInPWM.length == 0) {
      isinPWM = true;
    } else {
      isinPWM = isInPWM[0];
    }
    int returnContinue = -100;
    int interceptType;

    // Rule intercept types 2000, 3000 and 4000 become serial, long and short press; any other
    // value is a plain press.
    switch (keyParam.getInterceptType()) {
      case 2000:
        interceptType = INTERCEPT_SERIAL_KEY;
        break;
      case 3000:
        interceptType = INTERCEPT_PRESS_LONG;
        break;
      case 4000:
        interceptType = INTERCEPT_PRESS_SHORT;
        break;
      default:
        interceptType = INTERCEPT_PRESS_LIMIT;
        break;
    }

    if (!isinPWM) {
      return 0;
    }

    int actionFlag = -1;
    // Only the presence of a matching down or up action matters here; processKey picks the action
    // again later.
    for (KeyAction key : keyParam.getKeyActions()) {
      if (ACTION_DOWN == key.getAction() && ACTION_DOWN == keyAction) {
        actionFlag = ACTION_DOWN;
        break;
      }
      if (ACTION_UP == key.getAction() && ACTION_UP == keyAction) {
        actionFlag = ACTION_UP;
        break;
      }
    }
    if (-1 == actionFlag) {
      return returnContinue;
    }

    // A down for a long or short rule is held with -1 until dispatch has seen it
    // LONG_PRESS_REPEAT_NUM times. Example: queueing gives -1. Dispatch 1 sets the lock to 0 and
    // gives -1, and dispatches 2 to 4 give -1. Dispatch 5 sets the lock to 1 and gives -1. From
    // dispatch 6 on, a long rule claims the key and a short rule returns 0.
    if (ACTION_DOWN == actionFlag) {
      if (INTERCEPT_PRESS_LIMIT < interceptType) {
        // Lock 10 means a short press was already reported, so a short rule claims this down
        // straight away and a long rule steps aside with -100.
        if (10 <= mLongPressLock.get()) {
          if (INTERCEPT_PRESS_SHORT == interceptType) {
            if (INTERCEPT_STEP_BEFORE_QUEUEING == step) {
              return interceptStepValue;
            } else if (INTERCEPT_STEP_BEFORE_DISPATCH == step) {
              if (!passKey.get()) {
                return 0;
              } else if (0 <= lastProcessResult.get()) {
                return 10 + lastProcessResult.get();
              } else {
                return interceptStepValue;
              }
            }
          } else if (INTERCEPT_PRESS_LONG == interceptType) {
            return returnContinue;
          }
        }

        // A new down at queueing while the lock is still 0 is the second tap of a double click. It
        // raises mForbidRekey so the coming release is not reported as another short press.
        // Reaching the long press (lock 1) clears the flag.
        if (0 == mLongPressLock.get() && INTERCEPT_STEP_BEFORE_QUEUEING == step) {
          Log.d(TAG, "double click while Waiting for a long/short press");
          mForbidRekey.set(true);
        } else if (1 == mLongPressLock.get()) {
          mForbidRekey.set(false);
        }
        if (LONG_PRESS_REPEAT_NUM > keyRepeatNum.get()) {
          if (1 == keyRepeatNum.get()) {
            mLongPressLock.set(0);
          }
          return -1;
        } else if (LONG_PRESS_REPEAT_NUM == keyRepeatNum.get()) {
          mLongPressLock.set(1);//达到长按次数,设置长按锁
          return -1;
        } else if (INTERCEPT_PRESS_LONG == interceptType) {
          // 10 + r reports that processKey already ran for this press. Example: queueing returned
          // 1 and processKey returned FINISH_HANDLED (1), so the dispatch answer is 11.
          if (0 <= lastProcessResult.get()) {
            return 10 + lastProcessResult.get();
          } else {
            return interceptStepValue;
          }
        } else if (INTERCEPT_PRESS_SHORT == interceptType) {
          return 0;
        }
      } else {
        // Plain and serial downs are claimed at queueing and answered again at dispatch.
        if (INTERCEPT_STEP_BEFORE_QUEUEING == step) {
          return interceptStepValue;//查询是否需要拦截
        } else if (INTERCEPT_STEP_BEFORE_DISPATCH == step) {
          if (!passKey.get()) {
            return 0;
          } else if (INTERCEPT_SERIAL_KEY == interceptType) {
            if (1 == keyRepeatNum.get() && 1 == lastProcessResult.get()) {
              return 11;
            } else {
              return interceptStepValue;
            }

          } else if (0 <= lastProcessResult.get()) {
            return 10 + lastProcessResult.get();
          } else {
            return interceptStepValue;
          }
        }
      }
    } else if (ACTION_UP == actionFlag) {
      if (INTERCEPT_PRESS_LIMIT < interceptType) {
        // Lock 0 means the key went up before a long press. At queueing the release is held with
        // -1. At dispatch the lock moves to 10 and -2 reports the short press, unless mForbidRekey
        // marks a double click's second tap, which is swallowed with -1.
        if (0 == mLongPressLock.get()) {
          if (INTERCEPT_STEP_BEFORE_QUEUEING == step) {
            return -1;
          } else if (INTERCEPT_STEP_BEFORE_DISPATCH == step) {
            if (mForbidRekey.get()) {
              //双击行为,去掉第二次的检测
              mForbidRekey.set(false);
              return -1;
            }

            mLongPressLock.set(10);
            return -2;//短按抬起
          }
        }
        // Lock 1 means the long press was reached. A long rule claims the release, setting -2 at
        // queueing and -1 at dispatch to end the press; a short rule steps aside.
        if (1 == mLongPressLock.get()) {
          if (INTERCEPT_PRESS_LONG == interceptType) {

            if (INTERCEPT_STEP_BEFORE_QUEUEING == step) {
              mLongPressLock.set(-2);
              return interceptStepValue;
            } else if (INTERCEPT_STEP_BEFORE_DISPATCH == step) {
              mLongPressLock.set(-1);

              if (!passKey.get()) {
                return 0;
              } else if (0 <= lastProcessResult.get()) {
                return 10 + lastProcessResult.get();
              } else {
                return interceptStepValue;
              }
            }
          } else if (INTERCEPT_PRESS_SHORT == interceptType) {
            //长按动作后的抬起动作
            return returnContinue;
          }
        }
        // Lock 10 means a short press was reported. A short rule claims the release and ends the
        // press the same way; a long rule steps aside.
        if (10 <= mLongPressLock.get()) {
          if (INTERCEPT_PRESS_SHORT == interceptType) {
            if (INTERCEPT_STEP_BEFORE_QUEUEING == step) {
              mLongPressLock.set(-2);
              return interceptStepValue;
            } else if (INTERCEPT_STEP_BEFORE_DISPATCH == step) {
              mLongPressLock.set(-1);

              if (!passKey.get()) {
                return 0;
              } else if (0 <= lastProcessResult.get()) {
                return 10 + lastProcessResult.get();
              } else {
                return interceptStepValue;
              }
            }
          } else if (INTERCEPT_PRESS_LONG == interceptType) {
            return returnContinue;
          }
        }
      } else {
        // Plain and serial releases are claimed at queueing, and press tracking ends.
        if (INTERCEPT_STEP_BEFORE_QUEUEING == step) {
          mLongPressLock.set(-2);
          return interceptStepValue;
        } else if (INTERCEPT_STEP_BEFORE_DISPATCH == step) {
          mLongPressLock.set(-1);

          if (!passKey.get()) {
            return 0;
          } else if (0 <= lastProcessResult.get()) {
            return 10 + lastProcessResult.get();
          } else {
            return interceptStepValue;
          }
        }
      }
    }
    // Reached when no branch answered, such as at an unhandled step. passKey is cleared unless a
    // short press is being reported.
    if (10 > mLongPressLock.get()) {
      passKey.set(false);
    }
    return 0;
  }

  /**
   * Runs the rule chosen by the preceding isNeedInterceptInPWM call. processType must be the 1, 2
   * or 3 that call returned; any other value yields 0. The stored rule is cleared afterwards, so
   * it serves a single call.
   */
  @Override
  public synchronized int processKey(String packageName, String className, int keyCode,
      int keyAction, int processType) {

    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
      return 0;
    }
    // Key codes of 0 or below are never processed.
    if (0 >= keyCode) {
      return 0;
    }
    int result = 0;
    if (1 == processType) {
      result = processDynamicKey(packageName, className, keyCode, keyAction);
    } else if (2 == processType) {
      result = processStaticKey(packageName, className, keyCode, keyAction);
    } else if (3 == processType) {
      result = processCommonKey(packageName, className, keyCode, keyAction);
    }
    // Recorded so the dispatch check of the same press can answer 10 + result without processing
    // again.
    lastProcessResult.set(result);
    mNeedInterceptKeyParam = null;
    return result;
  }

  /**
   * Fires the intent of the stored rule's action for this down or up and returns the action's
   * result. A WAIT_FEED_BACK action instead returns whatever the client's reply broadcast decides.
   * With no stored rule, or no action for this event, it returns 0.
   */
  private int processCommonKey(String packageName, String className, int keyCode, int keyAction) {

    Log.d(TAG, "on process common key");

    KeyParam keyParam = mNeedInterceptKeyParam;
    if (null == keyParam) {
      Log.d(TAG, "not find commonkey interceptor, forward");
      return 0;
    }
    List<KeyAction> keyActions = keyParam.getKeyActions();
    for (KeyAction key : keyActions) {
      if (keyAction == key.getAction()) {
        KeyIntent keyIntent = key.getIntent();

        int result = key.getResult();

        if (WAIT_FEED_BACK != result) {
          //不用等待结果,直接处理
          keyIntent.invoke(mContext);
        } else {
          return handleWaitFeedBackKeyAction(key);
        }

        //返回1 finish 0 forward
        return result;
      }
    }

    return 0;
  }

  /**
   * Announces the interception by broadcast, fires the action's intent and returns its result. A
   * WAIT_FEED_BACK result becomes FINISH_HANDLED without waiting for a reply.
   */
  private int processStaticKey(String packageName, String className, int keyCode, int keyAction) {

    Log.d(TAG, "on process static key");

    String interceptorName = null;

    KeyParam keyParam = mNeedInterceptKeyParam;
    if (null != keyParam) {
      interceptorName = keyParam.getInterceptorName();
      Log.d(TAG, "interceptorName:" + interceptorName);

      List<KeyAction> keyActions = keyParam.getKeyActions();
      for (KeyAction key : keyActions) {
        if (keyAction == key.getAction()) {

          sendInterceptSuccessBroadcast(keyCode, keyAction, interceptorName);
          KeyIntent keyIntent = key.getIntent();

          int result = key.getResult();

          keyIntent.invoke(mContext);

          if (WAIT_FEED_BACK != result) {
            //返回1 finish 0 forward
            return result;
          } else {
            return FINISH_HANDLED;
          }
        }
      }
    }
    Log.d(TAG, "not find statickey interceptor, forward");
    return 0;
  }

  /**
   * Finds the newest dynamic registration with the rule's interceptor name, then decides with the
   * client. If the last service scan found nothing running, interceptWhileNoRunning 3000 blocks
   * silently, 3100 blocks after a broadcast, and 4000 broadcasts and carries on. Otherwise the
   * listener is asked. The action's intent fires in every case that carries on.
   */
  private int processDynamicKey(String packageName, String className, int keyCode, int keyAction) {

    Log.d(TAG, "on process dynamickey key");

    KeyParam keyParam = mNeedInterceptKeyParam;
    if (null != keyParam) {
      String interceptorName = keyParam.getInterceptorName();
      Log.d(TAG, "interceptorName:" + interceptorName);

      DynamicKeyInfo dynamicKeyInfo = null;
      for (int i = mDynamicKeySize - 1; i >= 0; i--) {
        if (mDynamicKey.get(i).interceptorName.equals(interceptorName)) {
          dynamicKeyInfo = mDynamicKey.get(i);
          break;
        }
      }
      if (null == dynamicKeyInfo) {
        Log.d(TAG, "not find dynamickey register information, forward");
        return 0;
      }
      String registerPackage = dynamicKeyInfo.packageName;
      String registerClass = dynamicKeyInfo.className;
      ISelnolixKeyInterceptListener listener = dynamicKeyInfo.listener;

      List<KeyAction> keyActions = keyParam.getKeyActions();
      for (KeyAction key : keyActions) {
        if (keyAction == key.getAction()) {

          //返回是否拦截的监听
          int listenerResult = 2;

          // This holds the answer of the last scan made by isServiceRunning.
          if (!mIsServiceRunning.get()) {
            switch (dynamicKeyInfo.interceptWhileNoRunning) {
              case 3000:
                Log.d(TAG, "该按键有需要进行的拦截,但动态注册的服务未运行,依照配置,阻止按键(不发送拦截广播)");
                return 1;
              case 3100:
                Log.d(TAG, "该按键有需要进行的拦截,但动态注册的服务未运行,依照配置,阻止按键(发送拦截广播)");
                sendInterceptSuccessBroadcast(keyCode, keyAction, interceptorName);
                return 1;
              case 4000:
                Log.d(TAG, "该按键有需要进行的拦截,但动态注册的服务未运行,依照配置,继续进行先前拦截");
                sendInterceptSuccessBroadcast(keyCode, keyAction, interceptorName);
                break;
              default:
                break;
            }
          }
          else if (null != listener) {
            try {
              listenerResult = listener.onIntercept(keyCode, keyAction);
              Log.d(TAG, "call back success ,return value is: " + listenerResult);
            } catch (RemoteException e) {
              Log.d(TAG, "call back fail");
              sendInterceptSuccessBroadcast(keyCode, keyAction, interceptorName);
              e.printStackTrace();
            }
          } else {
            sendInterceptSuccessBroadcast(keyCode, keyAction, interceptorName);
          }

          KeyIntent keyIntent = key.getIntent();

          int result = key.getResult();

          keyIntent.invoke(mContext);

          // A listener answer of 0 or 1 wins over the rule. Otherwise the rule's result is used,
          // with anything other than 0 or 1 turned into FINISH_HANDLED. Example: listener 2 with
          // rule 0 gives 0, and listener 2 with rule WAIT_FEED_BACK gives 1.
          if (FORWARD == listenerResult || FINISH_HANDLED == listenerResult) {
            return listenerResult;
          }

          if (FORWARD != result && FINISH_HANDLED != result) {
            return FINISH_HANDLED;
          }
          //返回1 finish 0 forward
          return result;
        }
      }
    }
    Log.d(TAG, "not find dynamickey register information, forward");

    return 0;
  }

  /**
   * Runs inside processKey, so the service lock is held for the whole wait and every other entry
   * point waits with it.
   */
  private int handleWaitFeedBackKeyAction(KeyAction keyAction) {
    //等待注册客户端发回的反馈广播,收到且已处理则返回FINISH_HANDLED,超时则FORWARD
    needWaitFeedBack.set(true);
    // The wait flag is raised and any old reply cleared before the intent fires, so a reply that
    // arrives at once is still taken.
    mFeedBackIntent = null;

    keyAction.getIntent().invoke(mContext);

    waitForFeedBackIntent();
    return getResultFromFeedBackIntent();
  }

  /**
   * Polls needWaitFeedBack every 100 ms until FeedBackReceiver clears it or the limit passes.
   * Example: with the 700 ms default, the loop sleeps seven times and gives up when alreadyWait
   * reaches 700. An interrupted sleep still counts as 100 ms.
   */
  private void waitForFeedBackIntent() {
    final int WAIT_MAX_MS = SystemProperties.getInt(WAIT_FEED_BACK_TIME_MAX_KEY, WAIT_FEED_BACK_TIME_MAX_MS);
    final int WAIT_STEP_MS = 100;
    int alreadyWait = 0;
    while (needWaitFeedBack.get()) {
      Log.d(TAG, "wait feed back intent");
      if (WAIT_MAX_MS <= alreadyWait) {
        //reset status & break
        Log.d(TAG, "wait time out, reset");
        // Lowering the flag on timeout makes FeedBackReceiver ignore a late reply.
        needWaitFeedBack.set(false);
        mFeedBackIntent = null;
        break;
      }
      try {
        TimeUnit.MILLISECONDS.sleep(WAIT_STEP_MS);
      } catch (InterruptedException e) {
        e.printStackTrace();
      } finally {
        alreadyWait = alreadyWait + WAIT_STEP_MS;
      }
    }
  }

  /**
   * The handled extra is read as a string. Boolean.valueOf gives true only for "true" in any
   * letter case, so a missing or other value forwards the key.
   */
  private int getResultFromFeedBackIntent() {
    if (null != mFeedBackIntent) {
      boolean isHandled = Boolean.valueOf(mFeedBackIntent.getStringExtra("handled"));
      Log.d(TAG, "parse feed back intent, isHandled = " + isHandled);
      mFeedBackIntent = null;
      if (isHandled) {
        return FINISH_HANDLED;
      }
    }
    return FORWARD;
  }

  /**
   * Static nested class, so it keeps no implicit reference to the service. It reaches the service
   * only through the SoftReference and ignores broadcasts once that reference is cleared.
   */
  private final static class FeedBackReceiver extends BroadcastReceiver {

    private SoftReference<SelnolixKeyInterceptorService> ref;

    public FeedBackReceiver(SelnolixKeyInterceptorService service) {
      ref = new SoftReference<SelnolixKeyInterceptorService>(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

      String action = (null != intent) ? intent.getAction() : "";
      SelnolixKeyInterceptorService service = ref.get();
      if (!ACTION_FEED_BACK.equals(action) || null == service) {
        return;
      }
      // A reply is taken only while a wait is pending. Clearing the flag hands it to the polling
      // loop and ends the wait early.
      if (service.needWaitFeedBack.get()) {
        service.mFeedBackIntent = intent;
        service.needWaitFeedBack.set(false);
        Log.d(TAG, "get feed back intent from receive");
      }
    }
  }

  /**
   * One dynamic registration: the client's identity and listener, its two no-run policies, its key
   * code, and the service action that autoStartService uses.
   */
  private final static class DynamicKeyInfo {

    private String interceptorName;
    private String packageName;
    private String className;
    private ISelnolixKeyInterceptListener listener;
    private int doWhileNoRunning;//动态注册,发现远端(注册方)未运行相应的service时,进行的行为
    private int interceptWhileNoRunning;//动态注册,发现远端未运行相关的service时,是否进行此次按键的拦截
    private int keyCode;
    private String serviceAction;


    /**
     * Used by registerDynamicKeyInterceptor. keyCode is fixed at 0 and serviceAction stays null,
     * so autoStartService sets no action.
     */
    public DynamicKeyInfo(String interceptorName, String packageName, String className,
        ISelnolixKeyInterceptListener listener, int interceptWhileNoRunning, int doWhileNoRunning) {
      this.interceptorName = interceptorName;
      this.packageName = packageName;
      this.className = className;
      this.listener = listener;
      this.doWhileNoRunning = doWhileNoRunning;
      this.interceptWhileNoRunning = interceptWhileNoRunning;
      this.keyCode = 0;
    }
    public DynamicKeyInfo(String interceptorName, String packageName, String className,
        ISelnolixKeyInterceptListener listener, int interceptWhileNoRunning, int doWhileNoRunning,int keyCode,String serviceAction) {
      this.interceptorName = interceptorName;
      this.packageName = packageName;
      this.className = className;
      this.listener = listener;
      this.doWhileNoRunning = doWhileNoRunning;
      this.interceptWhileNoRunning = interceptWhileNoRunning;
      this.keyCode = keyCode;
      this.serviceAction = serviceAction;
    }

  }

  /**
   * Answers from one cached result while mCheckServiceLock is up and the same class is asked.
   * Otherwise it scans up to 100 running services and compares class names only, not packages. It
   * then caches the answer and schedules the lock to drop after 5000 ms if the service was found,
   * or 1000 ms if not.
   */
  private boolean isServiceRunning(String className) {
    if (mCheckServiceLock.get() && className.equals(mCheckedServiceClass)) {
      return mIsServiceRunning.get();
    }
    boolean isRunning = false;
    ActivityManager activityManager =
        (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
    // An empty list returns false without caching, so the next call scans again.
    if (serviceList.size() <= 0) {
      return false;
    }
    for (int i = 0; i < serviceList.size(); i++) {
      if (serviceList.get(i).service.getClassName().equals(className)) {
        isRunning = true;
        break;
      }
    }

    mIsServiceRunning.set(isRunning);
    mCheckedServiceClass = className;
    mCheckServiceLock.set(true);//关闭检测锁,减少检测
    if (isRunning) {
      freeCheckServiceLock(5000);
    } else {
      freeCheckServiceLock(1000);//未找到服务时等待一秒再去检测
    }

    return isRunning;
  }

  /**
   * A new thread per call sleeps freetime ms and then lowers the lock; compareAndSet leaves an
   * already lowered lock as it is.
   */
  private void freeCheckServiceLock(final int freetime) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(freetime);
          mCheckServiceLock.compareAndSet(true, false);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    });
    thread.start();
  }

  /**
   * Starts the client's service by explicit package and class name. The action is added only when
   * present and not the text "null".
   */
  private void autoStartService(String packageName, String className, String action) {
    Intent intent = new Intent();
    intent.setPackage(packageName);
    intent.setClassName(packageName, className);

    if (null != action && !action.equals("null")) {
      intent.setAction(action);
    }
    mContext.startService(intent);
  }

  /**
   * Sent by the static and dynamic paths, never by processCommonKey.
   */
  private void sendInterceptSuccessBroadcast(int keyCode, int keyAction, String interceptorName) {
    Intent intent = new Intent();

    intent.setAction("selnolix.action.INTERCEPT_SUCCESS");
    intent.putExtra("keyCode", keyCode);
    intent.putExtra("keyAction", keyAction);
    intent.putExtra("interceptorName",
        interceptorName);

    mContext.sendBroadcast(intent);
  }

  /**
   * Sent from isNeedInterceptInPWM when a dynamic client's service class is not running.
   */
  private void sendNoRunningBroadcast(String packageName, String className) {
    Intent intent = new Intent();

    intent.setAction("selnolix.action.INTERCEPT_REGISTER_PART_NO_RUNNING");
    intent.putExtra("packageName", packageName);
    intent.putExtra("className", className);

    mContext.sendBroadcast(intent);
  }

  /**
   * Rewrites StaticInterceptor.txt from mStaticInterceptor: one getSaveString per line, then a
   * blank line and WRITE_FINISH. The old file is deleted first, so a crash before the marker is
   * written leaves a file the loader ignores.
   */
  private void saveStaticInterceptor() {
    FileOutputStream outStream = null;
    File file = null;
    try {

      File infoDir = new File(FILEPATH);
      if (!infoDir.exists()) {
        infoDir.mkdirs();
      }

      file = new File(FILEPATH, STATIC_INTERCEPTOR_FILENAME);
      if (file.exists()) {
        file.delete();
      }

      outStream = new FileOutputStream(file);
      for (int i = 0; i < mStaticInterceptor.size(); i++) {
        outStream.write((mStaticInterceptor.get(i).getSaveString() + "\n").getBytes());
      }
      outStream.write(("\n" + WRITE_FINISH).getBytes());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (outStream != null) {
        try { outStream.close(); } catch (IOException e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * Reads the whole file in 1024-byte chunks and splits it on newlines. Lines for which loadString
   * returns null are skipped.
   */
  private void loadStaticInterceptor() {
    FileInputStream inStream = null;
    File file = null;
    try {
      File infoDir = new File(FILEPATH);
      if (!infoDir.exists()) {
        return;
      }

      file = new File(FILEPATH, STATIC_INTERCEPTOR_FILENAME);
      if (!file.exists()) {
        return;
      }
      inStream = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      int length = -1;
      String result = "";
      while ((length = inStream.read(buffer)) != -1) {
        String str = new String(buffer, 0, length);
        result += str;
      }

      String[] readinterceptors = result.split("\n");
      int keylength = readinterceptors.length;
      // Without the marker on the last line, nothing is loaded. Example: lines [a, b, "", finish]
      // give keylength 4, so a, b and the blank line are passed to loadString.
      if (readinterceptors[keylength - 1].contains(WRITE_FINISH)) {
        for (int i = 0; i < keylength - 1; i++) {
          KeyInterceptor ki = KeyInterceptor.loadString(readinterceptors[i]);
          if (null != ki) {
            mStaticInterceptor.add(ki);
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (inStream != null) {
        try { inStream.close(); } catch (IOException e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * Writes name, second field and flag, comma-separated, for every SAVE entry, and ends with
   * WRITE_FINISH on its own line. NOT_SAVE entries are left out, so they are gone after a restart.
   * An empty list writes only the marker, which loads back as no entries.
   */
  private void saveStaticKey() {
    FileOutputStream outStream = null;
    File file = null;
    try {

      File infoDir = new File(FILEPATH);
      if (!infoDir.exists()) infoDir.mkdirs();

      file = new File(FILEPATH, STATIC_KEY_FILENAME);
      if (file.exists()) file.delete();

      outStream = new FileOutputStream(file);
      for (int i = 0; i < mStaticKeySize; i++) {
        String[] skstring = mStaticKey.get(i);
        if (!skstring[2].equals(NOT_SAVE)) {
          outStream.write(
              (skstring[0] + "," + skstring[1] + "," + skstring[2] + "\n").getBytes());
        }
      }
      outStream.write((WRITE_FINISH).getBytes());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (outStream != null) {
        try { outStream.close(); } catch (IOException e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * Rebuilds mStaticKey in file order, counting mStaticKeySize along with it, so lookup priority
   * survives a restart. Each line is split on commas into the entry array.
   */
  private void loadStaticKey() {
    FileInputStream inStream = null;
    File file = null;
    try {
      File infoDir = new File(FILEPATH);
      if (!infoDir.exists()) return;

      file = new File(FILEPATH, STATIC_KEY_FILENAME);
      if (!file.exists()) return;
      inStream = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      int length = -1;
      String result = "";
      while ((length = inStream.read(buffer)) != -1) {
        String str = new String(buffer, 0, length);
        result += str;
      }
      String[] readkeys = result.split("\n");
      int keylength = readkeys.length;
      if (readkeys[keylength - 1].contains(WRITE_FINISH)) {
        for (int i = 0; i < keylength - 1; i++) {
          String[] readkey = readkeys[i].split(",");
          mStaticKey.add(readkey);
          mStaticKeySize = mStaticKeySize + 1;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (inStream != null) {
        try { inStream.close(); } catch (IOException e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * Lowers mBroadcastLock 5000 ms later on its own thread, which sets the throttle window for
   * doWhileNoRunning 1000 and 3000.
   */
  private void freeBroadcastLock() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(5000);
          mBroadcastLock.compareAndSet(true, false);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    });
    thread.start();
  }
}
