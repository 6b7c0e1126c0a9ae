/*
 * Stand-in for the ROM's PhoneWindowManager, which Robolectric, the host here, lacks: for a key in
 * the focused window it calls the key interceptor's two hooks as the ROM does, and it takes the
 * keys that SelnolixKeyInterceptor re-injects through Instrumentation back through those hooks,
 * as the input system would.
 */
package com.android.server.policy;

import android.app.ISelnolixKeyInterceptor;
import android.app.SelnolixHost;
import android.app.SelnolixKeyInterceptor;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.KeyEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SelnolixPhoneWindowManager {

    /** Each hook call, as "beforeQueueing KEYCODE_MENU ACTION_DOWN -> 999". */
    public final List<String> hookCalls = Collections.synchronizedList(new ArrayList<String>());

    private final SelnolixKeyInterceptor mInterceptor;
    private final AtomicInteger mReinjectionsDue = new AtomicInteger();
    private final BlockingQueue<KeyEvent> mInjected = new LinkedBlockingQueue<KeyEvent>();
    private volatile String mPackageName;
    private volatile String mClassName;

    public SelnolixPhoneWindowManager() {
        final IBinder service = ISelnolixKeyInterceptor.Stub.asInterface(
                ServiceManager.getService(SelnolixHost.KEY_INTERCEPTOR_SERVICE)).asBinder();
        // The service as another process sees it, as SelnolixHost.remote gives it, and watched: an
        // answer of -2 makes the hook re-inject the key, so the press waits for it.
        IBinder watched = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                boolean handled = service.transact(code, data, reply, flags);
                if ("isNeedInterceptInPWM".equals(ISelnolixKeyInterceptor.Stub.getDefaultTransactionName(code))) {
                    reply.readException();
                    if (-2 == reply.readInt()) {
                        mReinjectionsDue.incrementAndGet();
                    }
                    reply.setDataPosition(0);
                }
                return handled;
            }
        };
        mInterceptor = new SelnolixKeyInterceptor(ISelnolixKeyInterceptor.Stub.asInterface(watched));
        // Only injectInputEventToTarget is answered, unlike the platform's input manager, which
        // hands the event to the input system. Here the event is queued for press to feed back
        // through the hooks, and true is always returned, since the unbounded queue's add never
        // refuses. Every other method gives null.
        IInputManager inputManager = (IInputManager) Proxy.newProxyInstance(
                IInputManager.class.getClassLoader(), new Class<?>[] {IInputManager.class},
                (proxy, method, args) -> {
                    if (!"injectInputEventToTarget".equals(method.getName())) {
                        return null;
                    }
                    return mInjected.add((KeyEvent) args[0]);
                });
        InputManagerGlobal.createTestSession(inputManager);
    }

    public void focus(String packageName, String className) {
        mPackageName = packageName;
        mClassName = className;
    }

    /**
     * A key pressed in the focused window and held for that many repeats (a long press is held for
     * more than 5), then released; a key that the hooks re-inject is waited for.
     */
    public void press(int keyCode, int repeats) throws InterruptedException {
        for (int i = 0; i <= repeats; i++) {
            dispatch(keyCode, KeyEvent.ACTION_DOWN, i);
        }
        dispatch(keyCode, KeyEvent.ACTION_UP, 0);
        // As the input system does, a re-injected key comes after the key that caused it.
        while (0 < mReinjectionsDue.get()) {
            KeyEvent event = mInjected.poll(5, TimeUnit.SECONDS);
            if (null == event) {
                throw new IllegalStateException("re-injected key did not arrive");
            }
            dispatch(event.getKeyCode(), event.getAction(), 0);
            if (KeyEvent.ACTION_UP == event.getAction()) {
                mReinjectionsDue.decrementAndGet();
            }
        }
    }

    private void dispatch(int keyCode, int action, int repeatCount) {
        String key = KeyEvent.keyCodeToString(keyCode) + " " + KeyEvent.actionToString(action);
        if (0 == repeatCount) {
            hookCalls.add("beforeQueueing " + key + " -> " + mInterceptor.selnolixKeyInterceptBeforeQueueing(
                    mPackageName, mClassName, keyCode, action));
        }
        hookCalls.add("beforeDispatching " + key + " -> " + mInterceptor.selnolixKeyInterceptBeforeDispatching(
                mPackageName, mClassName, keyCode, action));
    }
}
