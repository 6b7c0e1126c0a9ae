/*
 * Wraps a key-interception system service for callers. getInstance looks up the service object
 * registered under "keyinterceptor" on the given Context and stores it in the new instance. Each
 * register, cancel and query method then passes its arguments to that stored object and returns
 * its int or boolean result unchanged. Every such method depends on getInstance having returned a
 * non-null instance. The checked exceptions a method declares are rethrown as they are; any other
 * exception is printed and replaced by KeyInterceptInternalErrorException.
 */
package android.app;

import android.content.Context;

/**
 * 按键拦截模块api。
 */
public class SelnolixKeyIntercept {
    /**
     * Field  mSelnolixKeyInterceptor: 按键拦截操作接口.
     */
    private SelnolixKeyInterceptor mSelnolixKeyInterceptor;

    /**
     * 注册类型
     */
    public enum RegisterTypeEnum {
        /**
         * The string value of each constant, not the enum itself, is what isRegistered hands to
         * the service, so STATIC reaches it as "static".
         */
        STATIC("static"),
        DYNAMIC("dynamic");
        /**
         * Set only by the constructor, so each constant keeps one fixed string for the life of the
         * process.
         */
        private String value;

        private RegisterTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Description: 私有构造方法
     */
    private SelnolixKeyIntercept() {
    }

    /**
     * @param context 上下文对象
     * @return SelnolixKeyIntercept 实例，获取服务时发生异常则返回null。
     */
    public static SelnolixKeyIntercept getInstance(Context context) {
        // A fresh object is built on every call; instances share nothing, and each holds its own
        // service reference.
        SelnolixKeyIntercept selnolixKeyIntercept = new SelnolixKeyIntercept();
        try {
            // If getSystemService returns an object of another type, the cast throws
            // ClassCastException and the catch below makes the method return null. A null lookup
            // result casts without error, so the instance is returned with a null service, and
            // each later call then fails with NullPointerException, which surfaces as
            // KeyInterceptInternalErrorException.
            selnolixKeyIntercept.mSelnolixKeyInterceptor = (SelnolixKeyInterceptor) context.getSystemService("keyinterceptor");
        } catch (Exception e) {
            e.printStackTrace();
            // 获取服务失败
            selnolixKeyIntercept = null;
        }
        return selnolixKeyIntercept;
    }

    /**
     * Description: 查询当前按键 是否已经被注册
     *
     * @param registerType    注册类型。取值范围static，dynamic。
     * @param interceptorName 拦截组件名称
     * @param keyCode         按键值
     * @return true 被注册,false 未被注册
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public boolean isRegistered(RegisterTypeEnum registerType, String interceptorName, int keyCode)
            throws KeyInterceptParameterConfigException, KeyInterceptInternalErrorException {
        boolean result = false;
        // The check has to happen before the try block. Without it, registerType.getValue() would
        // throw NullPointerException inside the try, and the generic catch would report a
        // parameter mistake as an internal error.
        if (null == registerType) {
            throw new KeyInterceptParameterConfigException("参数错误:注册参数不可以为null");
        }
        try {
            // interceptorName and keyCode are not checked here; any validation of them is left to
            // the service, which reports it through the exceptions caught below.
            result = mSelnolixKeyInterceptor.isRegistered(registerType.getValue(), interceptorName, keyCode);
        } catch (KeyInterceptParameterConfigException e) {
            throw e;
        } catch (KeyInterceptInternalErrorException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        return result;
    }

    /**
     * Description: 静态注册
     *
     * @param keyInterceptor 按键拦截数据
     * @param options        静态注册参数
     * @return 注册状态
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws KeyInterceptorConflictException      与已有注册数据有冲突
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public int staticRegister(KeyInterceptor keyInterceptor, StaticRegisterOptions options)
            throws KeyInterceptParameterConfigException,
            KeyInterceptorConflictException, KeyInterceptInternalErrorException {

        // The 0 default is never returned when the call fails, because every catch branch throws.
        // Callers only ever see the service's own status value.
        int result = 0;

        try {
            // The keyInterceptor and options objects are passed on without null checks; the
            // service decides whether they are valid and signals this with
            // KeyInterceptParameterConfigException.
            result = mSelnolixKeyInterceptor.staticRegister(keyInterceptor, options);
        } catch (KeyInterceptParameterConfigException nre) {
            throw nre;
        } catch (KeyInterceptorConflictException nre) {
            throw nre;
        } catch (KeyInterceptInternalErrorException nre) {
            throw nre;
        } catch (Exception e) {
            // Any unexpected exception, including a NullPointerException from a null service
            // reference, is printed here and then replaced. Its original type and message are not
            // kept in the thrown exception.
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        return result;
    }

    /**
     * Description: 取消静态注册
     *
     * @param interceptorName 拦截组件名称
     * @return 返回取消注册结果
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws NullKeyInterceptorException          没有对应的注册记录
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public int cancelStaticRegister(String interceptorName) throws KeyInterceptParameterConfigException,
            NullKeyInterceptorException, KeyInterceptInternalErrorException {
        int result = 0;
        try {
            // This overload cancels by interceptor name alone, while the one below also passes a
            // keyCode. Both report a missing registration through NullKeyInterceptorException
            // rather than a return value.
            result = mSelnolixKeyInterceptor.cancelStaticRegister(interceptorName);
        } catch (KeyInterceptParameterConfigException nre) {
            throw nre;
        } catch (NullKeyInterceptorException nre) {
            throw nre;
        } catch (KeyInterceptInternalErrorException nre) {
            throw nre;
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        return result;
    }

    /**
     * Description: 取消指定按键的静态注册
     *
     * @param interceptorName 拦截组件名称
     * @param keyCode         按键值
     * @return 返回取消注册结果
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws NullKeyInterceptorException          没有对应的注册记录
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public int cancelStaticRegister(String interceptorName, int keyCode) throws KeyInterceptParameterConfigException,
            NullKeyInterceptorException, KeyInterceptInternalErrorException {
        int result = 0;
        try {
            // Passes the keyCode to the service's two-argument cancel, so which registrations are
            // removed is decided by the service, not here.
            result = mSelnolixKeyInterceptor.cancelStaticRegister(interceptorName, keyCode);
        } catch (KeyInterceptParameterConfigException nre) {
            throw nre;
        } catch (NullKeyInterceptorException nre) {
            throw nre;
        } catch (KeyInterceptInternalErrorException nre) {
            throw nre;
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        return result;
    }

    /**
     * Description: 动态注册
     *
     * @param keyInterceptor      拦截数据
     * @param servicePackageName  业务进程包名
     * @param serviceClassName    业务进程类名
     * @param listener            按键事件监听器
     * @param options             动态注册参数
     * @return 注册状态
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws KeyInterceptorConflictException      与已有注册数据有冲突
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public int dynamicRegister(KeyInterceptor keyInterceptor, String servicePackageName, String serviceClassName, ISelnolixKeyInterceptListener listener,
                                   DynamicRegisterOptions options)
            throws KeyInterceptParameterConfigException, KeyInterceptorConflictException, KeyInterceptInternalErrorException {
        int result = 0;
        try {
            // The listener is forwarded together with the package and class names. The
            // four-argument overload below has no listener parameter and calls the service's
            // matching four-argument method.
            result = mSelnolixKeyInterceptor.dynamicRegister(keyInterceptor, servicePackageName, serviceClassName, listener, options);
        } catch (KeyInterceptParameterConfigException nre) {
            throw nre;
        } catch (KeyInterceptorConflictException nre) {
            throw nre;
        } catch (KeyInterceptInternalErrorException ie) {
            throw ie;
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        return result;
    }

    /**
     * Description: 动态注册
     *
     * @param keyInterceptor      拦截数据
     * @param servicePackageName  业务进程包名
     * @param serviceClassName    业务进程类名
     * @param options             动态注册参数
     * @return 注册状态
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws KeyInterceptorConflictException      与已有注册数据有冲突
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public int dynamicRegister(KeyInterceptor keyInterceptor,
                                   String servicePackageName, String serviceClassName, DynamicRegisterOptions options)
            throws KeyInterceptParameterConfigException, KeyInterceptorConflictException, KeyInterceptInternalErrorException {
        int result = 0;
        try {
            // Same error mapping as the listener overload: conflict and parameter errors pass
            // through, and anything else becomes an internal error.
            result = mSelnolixKeyInterceptor.dynamicRegister(keyInterceptor, servicePackageName, serviceClassName, options);
        } catch (KeyInterceptParameterConfigException nre) {
            throw nre;
        } catch (KeyInterceptorConflictException nre) {
            throw nre;
        } catch (KeyInterceptInternalErrorException ie) {
            throw ie;
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        return result;
    }

    /**
     * Description: 取消动态注册
     *
     * @param interceptorName 拦截组件名称
     * @return 返回取消注册结果
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws NullKeyInterceptorException          没有对应的注册记录
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public int cancelDynamicRegister(String interceptorName)
            throws KeyInterceptParameterConfigException, NullKeyInterceptorException, KeyInterceptInternalErrorException {
        int result = 0;
        try {
            // Dynamic cancellation uses a method separate from the static one, so a name given
            // here is looked up by the service's dynamic cancel only.
            result = mSelnolixKeyInterceptor.cancelDynamicRegister(interceptorName);
        } catch (KeyInterceptParameterConfigException nre) {
            throw nre;
        } catch (NullKeyInterceptorException nre) {
            throw nre;
        } catch (KeyInterceptInternalErrorException nre) {
            throw nre;
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        return result;
    }

    /**
     * Description: 取消指定按键的动态注册
     *
     * @param interceptorName 拦截组件名称
     * @param keyCode         按键值
     * @return 返回取消注册结果
     * @throws KeyInterceptParameterConfigException 参数错误
     * @throws NullKeyInterceptorException          没有对应的注册记录
     * @throws KeyInterceptInternalErrorException   内部错误
     */
    public int cancelDynamicRegister(String interceptorName, int keyCode)
            throws KeyInterceptParameterConfigException, NullKeyInterceptorException, KeyInterceptInternalErrorException {
        int result = 0;
        try {
            // A failed lookup for this name and key pair comes back as
            // NullKeyInterceptorException, which is rethrown unchanged for the caller to handle.
            result = mSelnolixKeyInterceptor.cancelDynamicRegister(interceptorName, keyCode);
        } catch (KeyInterceptParameterConfigException nre) {
            throw nre;
        } catch (NullKeyInterceptorException nre) {
            throw nre;
        } catch (KeyInterceptInternalErrorException nre) {
            throw nre;
        } catch (Exception e) {
            e.printStackTrace();
            throw new KeyInterceptInternalErrorException("其他错误");
        }
        // The service's status value is returned without interpretation; any meaning of particular
        // codes is defined by the service.
        return result;
    }
}
