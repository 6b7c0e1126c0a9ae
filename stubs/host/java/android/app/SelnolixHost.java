/*
 * Stand-in for the ROM's framework lines that start this add-on, which Robolectric, the host here,
 * lacks: what SystemServer does (install the default rules, construct and publish the services)
 * and what SystemServiceRegistry does (hand apps their managers over the published binders).
 */
package android.app;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.server.KKNetworkManagerStandIn;
import com.android.server.SelnolixKeyInterceptorService;
import com.android.server.SelnolixNightDisplayStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class SelnolixHost {

    public static final String KEY_INTERCEPTOR_SERVICE = "keyinterceptor";
    public static final String NIGHT_DISPLAY_SERVICE = "selnolix_night_display";
    public static final File DEFAULT_RULES = new File("/system/etc/intercept_key_default.txt");

    /**
     * Made once: KKNetworkManager keeps the first binder it finds under its name.
     */
    public static final KKNetworkManagerStandIn NETWORK = new KKNetworkManagerStandIn();
    public static final SelnolixNightDisplayStandIn NIGHT_DISPLAY = new SelnolixNightDisplayStandIn();

    private SelnolixHost() {
    }

    /**
     * system_server: installs etc/intercept_key_default.txt, constructs the key interceptor service
     * and publishes it with the two stand-in services; then registers the managers.
     */
    public static SelnolixKeyInterceptorService boot(Context context) throws IOException {
        DEFAULT_RULES.getParentFile().mkdirs();
        Files.copy(new File("etc/intercept_key_default.txt").toPath(), DEFAULT_RULES.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        SelnolixKeyInterceptorService service = new SelnolixKeyInterceptorService(context);
        publish(service);
        return service;
    }

    /**
     * Publishes a key interceptor service that a caller constructed itself, and the stand-ins.
     */
    public static void publish(SelnolixKeyInterceptorService service) {
        ShadowServiceManager.addBinderService(KEY_INTERCEPTOR_SERVICE, ISelnolixKeyInterceptor.class, service);
        // KKNetworkManager looks its service up itself, so that one is published as seen from afar.
        ShadowServiceManager.addBinderService("KKNetworkManager", IKKNetworkManager.class,
                IKKNetworkManager.Stub.asInterface(remote(NETWORK)));
        ShadowServiceManager.addBinderService(NIGHT_DISPLAY_SERVICE, ISelnolixNightDisplay.class, NIGHT_DISPLAY);
        register(KEY_INTERCEPTOR_SERVICE, SelnolixKeyInterceptor.class,
                new SystemServiceRegistry.StaticServiceFetcher<SelnolixKeyInterceptor>() {
                    @Override
                    public SelnolixKeyInterceptor createService() {
                        return new SelnolixKeyInterceptor(ISelnolixKeyInterceptor.Stub.asInterface(
                                remote(ISelnolixKeyInterceptor.Stub.asInterface(
                                        ServiceManager.getService(KEY_INTERCEPTOR_SERVICE)))));
                    }
                });
        register(NIGHT_DISPLAY_SERVICE, SelnolixNightDisplayManager.class,
                new SystemServiceRegistry.StaticServiceFetcher<SelnolixNightDisplayManager>() {
                    @Override
                    public SelnolixNightDisplayManager createService() {
                        return new SelnolixNightDisplayManager(ISelnolixNightDisplay.Stub.asInterface(
                                remote(ISelnolixNightDisplay.Stub.asInterface(
                                        ServiceManager.getService(NIGHT_DISPLAY_SERVICE)))));
                    }
                });
    }

    private static <T> void register(String name, Class<T> serviceClass,
            SystemServiceRegistry.ServiceFetcher<T> fetcher) {
        // The platform's SystemServiceRegistry calls its private registerService only from its own
        // static initializer. Here it is called reflectively, so a manager exists only after boot
        // or publish has run.
        ReflectionHelpers.callStaticMethod(SystemServiceRegistry.class, "registerService",
                ClassParameter.from(String.class, name),
                ClassParameter.from(Class.class, serviceClass),
                ClassParameter.from(SystemServiceRegistry.ServiceFetcher.class, fetcher));
    }

    /**
     * A published service as another process sees it: no local interface, so every call crosses a
     * Proxy and the Stub's onTransact with real parcels. (Robolectric's ServiceManager hands out a
     * binder that only holds the local interface.)
     */
    public static IBinder remote(IInterface service) {
        final IBinder binder = service.asBinder();
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }
}
