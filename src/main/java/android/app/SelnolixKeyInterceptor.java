/*
 * Wraps the key-interceptor service for two kinds of caller: window-manager hooks that ask about
 * each key, and code that registers or cancels interceptors. Both intercept steps call
 * isNeedInterceptInPWM and differ only in the flag they pass (0 before queueing, 1 before
 * dispatching) and in how they map its codes. The package-private register and cancel methods
 * check their arguments first, then turn a zero or negative service result into an exception. The
 * deprecated public methods report failures as negative return codes instead. The only state is
 * the service reference.
 */
package android.app;

import android.os.RemoteException;
import android.util.Log;

/**
 * Client wrapper over ISelnolixKeyInterceptor. The public methods turn a RemoteException into a
 * return code or just log it. The package-private register and cancel methods throw
 * KeyInterceptInternalErrorException instead.
 */
public class SelnolixKeyInterceptor {

    private static final String TAG = "KeyInterceptor";

    //接口参数

    private static final String REGISTER_TYPE_STATIC = "static";
    /**
     * isRegistered accepts only these two strings as registerType and rejects any other value
     * before it calls the service.
     */
    private static final String REGISTER_TYPE_DYNAMIC = "dynamic";

    /**
     * Both intercept steps return this when they leave the key alone; 999 differs from the 0, 1
     * and -1 those steps also return.
     */
    public static final int NOT_NEED_RETURN = 999;// mean dont no need return key

    private ISelnolixKeyInterceptor mService;

    /**
     * 监听器在不响应按键时，广播按键的策略
     *
     * 为了弥补广播延时的问题，在广播按键时，请用\<code\>sendKeyDownUpSync\<\code\>方法。禁止使用\<code\>sendKeyDownUp\<\code\>方法，
     * 如果你一定要使用\<code\>sendKeyDownUp\<\code\>方法，请务必将\<code\>DisposeWhileNoRun\<\code\>的参数设置为
     * \<code\>CANCEL_INTERCEPTOR\<\code\>。
     *
     */
    public enum InterceptWhileNoRun{
        DELIVER_KEY(0x3E8),// the key will be delivered to apps when listener is not running.
        FREE_KEY(0x7D0),// the key will not be filtered when listener is not running.(这么设置的用户约定:被过滤的按键，一律丢弃。)
        FINISH_KEY_WITHOUT_BROADCAST(0xBB8),// the Key Event will be end by service when listener is not running, and will not rebroadcast.
        FINISH_KEY_WITH_BROADCAST(0xC1C),// the Key Event will be end by service when listener is not running, and it will be rebroadcast.
        GO_ON_INTERCEPT(0xFA0);// go on to broadcast until an listener ends it.
        /**
         * getValue is what reaches the service; the deprecated registration methods also accept a
         * plain number in place of the enum.
         */
        private int value;
        private InterceptWhileNoRun(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    public enum DisposeWhileNoRun{
        SEND_BROADCAST(0x3E8),// while listener no run,interceptor will rebroadcast the key and it will also be received by listener
        CANCEL_INTERCEPTOR(0x7D0);// while listener no run,interceptor will cancelregister.
        /**
         * registerDynamicKeyInterceptor passes this as its last service argument and uses
         * SEND_BROADCAST when the caller gives no second setting.
         */
        private int value;
        private DisposeWhileNoRun(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

    }

    public enum StaticRegisterType{
        COMMON(0x3E8),WEAK(0x7D0),FORCE(0xBB8);
        /**
         * registerStaticKeyInterceptor sends COMMON's value when no setting is given.
         */
        private int value;
        private StaticRegisterType(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    public enum InterceptType{
        COMMON_INTERCEPT(0x3E8),SERIAL_INTERCEPT(0x7D0),LONG_PRESS_ONLY(0xBB8),SHORT_PRESS_ONLY(0xFA0);
        private int value;
        private InterceptType(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }



    /**
     * service is stored as given. If it is null, every later call throws NullPointerException,
     * which the RemoteException handlers do not catch.
     */
    public SelnolixKeyInterceptor(ISelnolixKeyInterceptor service) {
        this.mService = service;
    }

    /**
     * A remote failure is only printed, so the caller can't tell whether the service was
     * initialized.
     */
    public void init(){
        try{
            mService.init();
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }


    /** intercept the key before the key message appended to the Queue of
     * 	PhoneWindowManager.
     * 	@param keyAction key_action_Down;key_action_Up
     * 	@return 0 no need to intercept that key.
     *			1 not to deliver the key to windowmanager,which mean the key is intercepted.
     *			999 this key maybe intercept in other step,but not in this step.
     */
    public int selnolixKeyInterceptBeforeQueueing(String sourcePackageName, String sourceClassName, int keyCode, int keyAction) {
        // Mapping for this step: a positive code goes to processKey as triggerFlag, and a result
        // of 1 makes this return 0. A code of -1 returns 1, -3 returns 0, and anything else
        // returns 999, including 0, -2 and a processKey result other than 1. Example: service code
        // 2 and processKey result 1 return 0, but processKey result 0 returns 999.
        int intRet = isNeedInterceptInPWM(sourcePackageName, sourceClassName, keyCode, keyAction, 0);
        if(0 != intRet){
            Log.d(TAG, "intercept step before queueing: " + intRet + ",keyAction: "+ keyAction);
        }
        if(intRet > 0){
            int ret = processKey(sourcePackageName, sourceClassName, keyCode, keyAction, intRet);
            if(1 == ret){
                return 0;
            }
        }else if(-1 == intRet){
            //sure to intercept the key,but without handling,so return 1.
            return 1;
        }else if(-3 == intRet){
            return 0;
        }
        return NOT_NEED_RETURN;// this key maybe intercept in other step,but not in this step
    }

    /** intercept the key before the key message deliver to app
     * 	@param keyAction key_action_Down;key_action_Up
     * 	@return -1 not to deliver the key to app,which mean the key is intercepted.
     *			999 this key maybe intercept in other step,but not in this step.
     */
    public int selnolixKeyInterceptBeforeDispatching(String sourcePackageName, String sourceClassName, int keyCode, int keyAction) {
        // Codes of 10 and above never reach processKey: 11 returns -1 and any other such code
        // returns 999. Codes 1 to 9 go to processKey, and a result of 1 returns -1. A code of -1
        // returns -1, and -2 injects the same key code and then returns -1. Unlike the queueing
        // step, -3 here returns 999.
        int intRet = isNeedInterceptInPWM(sourcePackageName, sourceClassName, keyCode, keyAction, 1);
        if(0 != intRet){
            Log.d(TAG, "intercept step before dispatch: " + intRet + ",keyAction: "+ keyAction);
        }
        if(intRet >= 10){
            if(11 == intRet){
                return -1;//to make PWM to consume the key,which mean not to deliver to appications,so return -1.
            }
        }else if(intRet > 0){
            int ret = processKey(sourcePackageName, sourceClassName, keyCode, keyAction, intRet);
            if(1 == ret){
                //consume the key,which mean not to deliver to appications,so return -1
                return -1;
            }
        }else if(-1 == intRet){
            return -1;// to make PWM to consume this key,which mean not to deliver to appications,so return -1.
        }else if(-2 == intRet){
            // The key is injected on another thread, so -1 is returned before the injected key is
            // delivered.
            sendVirtualKey(keyCode);//send virtual key,which mean not to deliver to appications,so return -1.
            return -1;
        }
        return NOT_NEED_RETURN;
    }
    private void sendVirtualKey(int keyCode){
        // sendKeyDownUpSync waits until the down and up events are handled, so it runs on a new
        // thread rather than the caller's; each call starts one thread.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run(){
                Log.d(TAG,"send virtual Key:"+keyCode);
                Instrumentation instrumentation = new Instrumentation();
                instrumentation.sendKeyDownUpSync(keyCode);

            }
        });
        thread.start();
    }

    /**notify interceptor service that a listener is processing the key,service
     * will cancel its own scheduling,and make the key flow to the listener.
     * @param keyAction KeyEvent.Key_Action_Down only;
     * @return 0:service will release the key
     * 		   1:service will consume the key
     */
    public int processKey(String sourcePackageName, String sourceClassName, int keyCode, int keyAction, int triggerFlag){
        // A RemoteException yields 0, which both intercept steps read as the key not being
        // consumed.
        try{
            return mService.processKey(sourcePackageName, sourceClassName, keyCode, keyAction, triggerFlag);
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**whether the service is ready to intercept the key.
     * @param keyAction key_action_Down;key_action_Up
     * @return 0:need not to intercept the key;
     * 			1: need to intercept the key
     */
    public int isNeedIntercept(String sourcePackageName, String sourceClassName, int keyCode, int keyAction){
        try{
            return mService.isNeedIntercept(sourcePackageName, sourceClassName, keyCode, keyAction);
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A RemoteException yields 0, which both intercept steps turn into NOT_NEED_RETURN, so the key
     * passes through.
     */
    public int isNeedInterceptInPWM(String sourcePackageName, String sourceClassName, int keyCode, int keyAction, int flag){
        try{
            return mService.isNeedInterceptInPWM(sourcePackageName, sourceClassName, keyCode, keyAction, flag);
        }catch (RemoteException e){
            e.printStackTrace();
        }
        return 0;
    }

    boolean isRegistered(String registerType, String interceptorName, int keyCode) throws Exception{

        // keyCode 0 passes this check, while the cancel overloads that take a keyCode require it
        // to be greater than 0.
        if(!(REGISTER_TYPE_STATIC.equals(registerType) || REGISTER_TYPE_DYNAMIC.equals(registerType)) || null == interceptorName || 0 > keyCode) {
            throw new KeyInterceptParameterConfigException("参数错误,检索参数不符合要求");
        }
        boolean isRegistered = false;
        try {
            isRegistered = mService.isRegistered(registerType, interceptorName, keyCode);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }

        return isRegistered;
     }

    /**
     * Checks run in a fixed order: nulls first, then the options' error message, then the
     * interceptor's, so the first problem found is the one reported. A positive service result is
     * returned as is, 0 throws KeyInterceptorConflictException, and a negative one throws an
     * internal error whose message has the code, e.g. -5 gives a message ending in -5.
     */
    int staticRegister(KeyInterceptor keyInterceptor, StaticRegisterOptions staticOptions) throws Exception{
        if(null == keyInterceptor || null == staticOptions) {
            throw new KeyInterceptParameterConfigException("参数错误:注册参数不可以为null");
        }

        // Any message other than the empty one stops registration and becomes the exception text;
        // getErrorMessage is called directly on the result.
        if(!staticOptions.getErrorMessage().equals("")){
            throw new KeyInterceptParameterConfigException(staticOptions.getErrorMessage());
        }

        if(!keyInterceptor.getErrorMessage().equals("")){
            throw new KeyInterceptParameterConfigException(keyInterceptor.getErrorMessage());
        }

        int intRet = -1;
        try {
            intRet = mService.staticRegister(keyInterceptor, staticOptions);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }
        if(0 == intRet){
            throw new KeyInterceptorConflictException();
        }else if(0 > intRet){
            Log.d(TAG, "内部错误,错误码:" + intRet);
            throw  new KeyInterceptInternalErrorException("内部错误,错误码:" + intRet);
        }
        return intRet;
    }

    /**
     * Sends keyCode 0, a value the two-argument overload rejects, so only this overload can pass 0
     * to the service. A service result of 0 throws NullKeyInterceptorException, unlike
     * registration, where 0 means a conflict.
     */
    int cancelStaticRegister(String interceptorName) throws Exception{
        if(null == interceptorName) {
            throw new KeyInterceptParameterConfigException("参数错误:interceptorName不可以为null");
        }
        int intRet = -1;
        try {
            intRet = mService.cancelStaticRegister(interceptorName, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }
        if(0 == intRet){
            throw new NullKeyInterceptorException();
        }else if(0 > intRet){
            Log.d(TAG, "内部错误,错误码:" + intRet);
            throw  new KeyInterceptInternalErrorException("内部错误,错误码:" + intRet);
        }
        return intRet;
    }

    int cancelStaticRegister(String interceptorName, int keyCode) throws Exception {
        if(null == interceptorName) {
            throw new KeyInterceptParameterConfigException("参数错误:interceptorName不可以为null");
        }
        // This rejects 0 as well as negative values, so use the one-argument overload to send 0.
        if(0 >= keyCode){
            throw new KeyInterceptParameterConfigException("参数错误:keyCode的值必须大于0");
        }
        int intRet = -1;
        try {
            intRet = mService.cancelStaticRegister(interceptorName, keyCode);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }
        if(0 == intRet){
            throw new NullKeyInterceptorException();
        }else if(0 > intRet){
            Log.d(TAG, "内部错误,错误码:" + intRet);
            throw  new KeyInterceptInternalErrorException("内部错误,错误码:" + intRet);
        }
        return intRet;

    }

    /**
     * Same checks and result mapping as staticRegister, but the service gets null as its listener
     * argument.
     */
    int dynamicRegister(KeyInterceptor keyInterceptor, String pkgName, String clsName, DynamicRegisterOptions dynamicOptions) throws Exception{
        if(null == keyInterceptor || null == dynamicOptions || null == pkgName || null == clsName) {
            throw new KeyInterceptParameterConfigException("参数错误:注册参数不可以为null");
        }
        if(!dynamicOptions.getErrorMessage().equals("")){
            throw new KeyInterceptParameterConfigException(dynamicOptions.getErrorMessage());
        }
        if(!keyInterceptor.getErrorMessage().equals("")){
            throw new KeyInterceptParameterConfigException(keyInterceptor.getErrorMessage());
        }
        int intRet = -1;
        try{
            intRet = mService.dynamicRegister(keyInterceptor, pkgName, clsName, null, dynamicOptions);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }
        if(0 == intRet){
            throw new KeyInterceptorConflictException();
        }else if(0 > intRet){
            Log.d(TAG, "内部错误,错误码:" + intRet);
            throw  new KeyInterceptInternalErrorException("内部错误,错误码:" + intRet);
        }
        return intRet;
    }

    int dynamicRegister(KeyInterceptor keyInterceptor, String pkgName, String clsName,
                        ISelnolixKeyInterceptListener listener, DynamicRegisterOptions dynamicOptions) throws Exception {

        // The listener is checked too, so null never reaches the service through this overload.
        if(null == keyInterceptor || null == dynamicOptions || null == pkgName || null == clsName || null == listener) {
            throw new KeyInterceptParameterConfigException("参数错误:参数都不能为null");
        }

        if(!dynamicOptions.getErrorMessage().equals("")){
            throw new KeyInterceptParameterConfigException(dynamicOptions.getErrorMessage());
        }
        if(!keyInterceptor.getErrorMessage().equals("")){
            throw new KeyInterceptParameterConfigException(keyInterceptor.getErrorMessage());
        }

        int intRet = -1;
        try {
            intRet = mService.dynamicRegister(keyInterceptor, pkgName, clsName, listener, dynamicOptions);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }
        if(0 == intRet){
            throw new KeyInterceptorConflictException();
        }else if(0 > intRet){
            Log.d(TAG, "内部错误,错误码:" + intRet);
            throw  new KeyInterceptInternalErrorException("内部错误,错误码:" + intRet);
        }
        return intRet;
    }

    /**
     * Like cancelStaticRegister(String): it sends keyCode 0, and a result of 0 throws
     * NullKeyInterceptorException.
     */
    int cancelDynamicRegister(String interceptorName)throws Exception{
        if(null == interceptorName) {
            throw new KeyInterceptParameterConfigException("参数错误:interceptorName不可以为null");
        }
        int intRet = -1;
        try {
            intRet = mService.cancelDynamicRegister(interceptorName, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }
        if(0 == intRet){
            throw new NullKeyInterceptorException();
        }else if(0 > intRet){
            Log.d(TAG, "内部错误,错误码:" + intRet);
            throw  new KeyInterceptInternalErrorException("内部错误,错误码:" + intRet);
        }
        return intRet;
    }

    int cancelDynamicRegister(String interceptorName, int keyCode) throws Exception{

        if(null == interceptorName) {
            throw new KeyInterceptParameterConfigException("参数错误:interceptorName不可以为null");
        }
        if(0 >= keyCode){
            throw new KeyInterceptParameterConfigException("参数错误:keyCode的值必须大于0");
        }
        int intRet = -1;
        try {
            intRet = mService.cancelDynamicRegister(interceptorName, keyCode);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("内部错误:远程调用异常");
        }
        if(0 == intRet){
            throw new NullKeyInterceptorException();
        }else if(0 > intRet){
            Log.d(TAG, "内部错误,错误码:" + intRet);
            throw  new KeyInterceptInternalErrorException("内部错误,错误码:" + intRet);
        }
        return intRet;

    }

    /**
     * Return codes: -20 for an empty name or keyCodes, -200 for more than one setting (the service
     * is not called), -2 for a setting that does not parse as an int, -1 for a remote failure;
     * otherwise the service's result.
     */
    @Deprecated
    public int registerStaticKeyInterceptor(String interceptorName, String keyCodes, Object ...registerSetting){
        if(keyCodes.isEmpty() || interceptorName.isEmpty()){
            return -20;
        }
        int retFlag = 0;
        try{
            switch (registerSetting.length){
                case 0:
                    retFlag = mService.registerStaticKeyInterceptor(interceptorName, keyCodes, StaticRegisterType.COMMON.getValue());
                    break;
                case 1:
                    int registerType;
                    if(registerSetting[0] instanceof StaticRegisterType){
                        registerType = ((StaticRegisterType) registerSetting[0]).getValue();
                    }else{
                        // Any other setting is turned into text and parsed, so Integer 3000 and
                        // "3000" both send 3000, while "WEAK" throws NumberFormatException and
                        // gives -2.
                        registerType = Integer.parseInt(String.valueOf(registerSetting[0]));
                    }
                    retFlag = mService.registerStaticKeyInterceptor(interceptorName, keyCodes, registerType);
                    break;
                default:
                    retFlag = -200;
                    break;
            }
        }catch (RemoteException e){
            retFlag = -1;
            e.printStackTrace();
        }catch (NumberFormatException e){
            retFlag = -2;
            e.printStackTrace();
        }
        return retFlag;
    }

    @Deprecated
    public int cancelStaticKeyInterceptor(String interceptorName, String keyCodes){

        // No argument checks here; the only local error code is -1, for a remote failure.
        int retFlag = 0;
        try{
            retFlag = mService.cancelStaticKeyInterceptor(interceptorName, keyCodes);
        }catch (RemoteException e){
            retFlag = -1;
            e.printStackTrace();
        }
        return retFlag;
    }

    @Deprecated
    public int registerDynamicKeyInterceptor(String interceptorName, String pkgName, String clsName, ISelnolixKeyInterceptListener listener, Object ...registerSetting ){
        // The listener is not checked. With no settings both defaults are used, one setting
        // replaces only the intercept value, two replace both, and more give -200 without calling
        // the service. Other codes are as in registerStaticKeyInterceptor.
        if(pkgName.isEmpty() || clsName.isEmpty() || interceptorName.isEmpty()){
            return -20;
        }
        int retFlag = 0;
        try{
            switch (registerSetting.length){
                case 0:
                    retFlag = mService.registerDynamicKeyInterceptor(interceptorName, pkgName, clsName, listener, InterceptWhileNoRun.DELIVER_KEY.getValue(), DisposeWhileNoRun.SEND_BROADCAST.getValue());
                    break;
                case 1:
                    int intercept = 0;
                    if(registerSetting[0] instanceof InterceptWhileNoRun){
                        intercept = ((InterceptWhileNoRun) registerSetting[0]).getValue();
                    }else{
                        intercept = Integer.parseInt(String.valueOf(registerSetting[0]));
                    }
                    retFlag = mService.registerDynamicKeyInterceptor(interceptorName, pkgName, clsName, listener, intercept, DisposeWhileNoRun.SEND_BROADCAST.getValue());
                    break;
                case 2:
                    // intercept is declared in case 1, but all switch cases share one scope, so
                    // case 2 assigns it again rather than declaring it.
                    intercept = 0;
                    int dispose = 0;
                    if(registerSetting[0] instanceof InterceptWhileNoRun){
                        intercept = ((InterceptWhileNoRun) registerSetting[0]).getValue();
                    }else{
                        intercept = Integer.parseInt(String.valueOf(registerSetting[0]));
                    }
                    if(registerSetting[1] instanceof DisposeWhileNoRun){
                        dispose = ((DisposeWhileNoRun) registerSetting[1]).getValue();
                    }else{
                        dispose = Integer.parseInt(String.valueOf(registerSetting[1]));
                    }
                    retFlag = mService.registerDynamicKeyInterceptor(interceptorName, pkgName, clsName, listener, intercept, dispose);
                    break;
                default:
                    retFlag = -200;
                    break;
            }
        }catch (RemoteException e){
            retFlag = -1;
            e.printStackTrace();
        }catch (NumberFormatException e){
            retFlag = -2;
            e.printStackTrace();
        }
        return retFlag;
    }


    @Deprecated
    public int cancelDynamicKeyInterceptor(String interceptorName, String pkgName, String clsName){

        // As with the static cancel, arguments go to the service unchecked and only a remote
        // failure gives -1.
        int retFlag = 0;
        try{
            retFlag = mService.cancelDynamicKeyInterceptor(interceptorName, pkgName, clsName);
        }catch (RemoteException e){
            retFlag = -1;
            e.printStackTrace();
        }
        return retFlag;
    }


    @Deprecated
    public void setCommonInterceptor(boolean setOrCancel){
        try{
            mService.setCommonInterceptor(setOrCancel);
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }





}
