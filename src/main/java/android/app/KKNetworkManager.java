/*
 * Gives apps a singleton front end to a system service registered as "KKNetworkManager", through
 * which network access can be turned off, or speed limited or unlimited, by uid. The Singleton
 * looks up the service binder lazily on first use, and each public call checks that a service was
 * found before forwarding to it.
 */
package android.app;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

import java.lang.ref.WeakReference;

public class KKNetworkManager {
	
	private static final String TAG = "KKNetworkManager";
	
    private static WeakReference<Context> mContextReference;

    private static KKNetworkManager instance = null;

    /**
     * Each call replaces the stored weak context reference, even after the instance has been
     * created.
     */
    public static KKNetworkManager getInstance(Context ctx) {
        mContextReference = new WeakReference<Context>(ctx);
        if (instance == null) {
            synchronized (KKNetworkManager.class) {
                if (instance == null) {
                    instance= new KKNetworkManager();
                }
            }
        }
        return instance;
    }
    

    public static IKKNetworkManager getService() {
        return IKKNetworkManagerSingleton.get();
    }

    /**
     * create runs on the first get, and a non-null result is cached for later calls.
     */
    private static final Singleton<IKKNetworkManager> IKKNetworkManagerSingleton = new Singleton<IKKNetworkManager>() {

        @Override
        protected IKKNetworkManager create() {
            IBinder b = ServiceManager.getService("KKNetworkManager");
            return IKKNetworkManager.Stub.asInterface(b);
        }
    };

    /**
     * A missing service and RemoteException are logged at debug level and swallowed in all three
     * calls, so callers get no sign of failure.
     */
    public void setAppNetDisable(int uid,boolean flag) {
    	// Returns quietly when no service binder was found; getService is then called again to
    	// make the forwarded call.
    	if (null == getService()) {
			Log.d(TAG, "not find KKNetworkManager in system");
			return;
		}
    	try {
			getService().setAppNetDisable(uid, flag);
		} catch (RemoteException e) {
			Log.d(TAG, "not find setAppNetDisable in system");
		}
    }
    
    public void setAppNetSpeed(int uid,int pkAmount ){
    	if (null == getService()) {
			Log.d(TAG, "not find KKNetworkManager in system");
			return;
		}
    	try {
			getService().setAppNetSpeed(uid, pkAmount);
		} catch (RemoteException e) {
			Log.d(TAG, "not find setAppNetSpeed in system");
		}
    }
    
    public void cancleLimiteNetSpeed(int uid){
    	if (null == getService()) {
			Log.d(TAG, "not find KKNetworkManager in system");
			return;
		}
    	try {
    		getService().cancleLimiteNetSpeed(uid);
		} catch (RemoteException e) {
			Log.d(TAG, "not find cancleLimiteNetSpeed in system");
		}
    }
}
