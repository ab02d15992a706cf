/*
 * Routes UI callback interfaces to a per-session configuration class chosen at runtime, through
 * one process-wide instance. setCurrentSessionInfo loads a UIConfig implementation by reflection
 * from a class name looked up by an integer hash, and keeps it as the current delegate until
 * clearCurrentSessionInfo. Each UIConfig method forwards to that delegate and answers null or
 * false while none is loaded. newSafeInterface wraps a default implementation in a
 * SafeInterfaceProxy with this object as its invocation listener, so each proxied call passes
 * through invoke. invoke then sends the call either to the delegate's dealMethod or to a real
 * implementation.
 */
package com.sankuai.xm.imui.annotation;

import com.sankuai.xm.base.util.ValueHolder;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imuiapt.annotation.UIConfigInstanceNames;
import com.sankuai.xm.proxy.SafeInterfaceProxy;

import java.lang.reflect.Method;

public class UIAnnotationWrapper implements UIConfig, SafeInterfaceProxy.InvocationListener {

    static {
        com.meituan.android.paladin.b.a("433b50e865c42e3eda49197ae48a2d37");
    }

    private static UIAnnotationWrapper sInstance = null;

    /**
     * Current per-session delegate; null means no session config is loaded, which every forwarding
     * method treats as no override.
     */
    private UIConfig mIUIConfigInstance = null;

    /**
     * Lazily builds the singleton under a class lock, with a second null check so concurrent first
     * callers create only one instance; init is called on creation.
     */
    public static UIAnnotationWrapper getInstance(){
        if (sInstance == null){
            synchronized (UIAnnotationWrapper.class){
                if (sInstance == null){
                    sInstance = new UIAnnotationWrapper();
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    /**
     * Static flag, so init only flips it on the first call and returns at once on later ones.
     */
    private static volatile boolean mInit = false;

    @Override
    public void init() {
        if (mInit){
            return;
        }
        mInit = true;
    }

    /**
     * Negative hashes are ignored and leave the current delegate in place. Any other value
     * replaces an existing delegate, which is only logged, and a failed load leaves the delegate
     * null.
     */
    public void setCurrentSessionInfo(int serviceInfoHash){
        if (serviceInfoHash < 0){
            return;
        }
        if (mIUIConfigInstance != null){
            ImLog.logInfo("UIAnnotationWrapper::setCurrentSessionInfo not null");
        }
        mIUIConfigInstance = reflectLoadIUIConfigInstance(serviceInfoHash);
        if (mIUIConfigInstance != null){
            mIUIConfigInstance.init();
        }

    }

    public void clearCurrentSessionInfo(){
        mIUIConfigInstance = null;
    }

    /**
     * With no delegate loaded, the default implementation is returned unwrapped. Otherwise the
     * proxy gets the delegate's UI class for clazz and this object as listener. Any throwable is
     * logged and null is returned.
     */
    public <T> T newSafeInterface(Class clazz, Object defaultImpl){
        try {
            if (mIUIConfigInstance == null){
                return (T)defaultImpl;
            }
            return SafeInterfaceProxy.getInstance().newSafeInterface(clazz, defaultImpl, getInstance().getUIClass(clazz), this);
        }catch (Throwable e){
            ImLog.logThrowable(e, "UIAnnotationWrapper::newSafeInterface");
            return null;
        }
    }

    @Override
    public <T> T getUIClass(final Class tClass) {
        if (mIUIConfigInstance == null){
            return null;
        }
        return mIUIConfigInstance.getUIClass(tClass);
    }

    @Override
    public boolean isExistMethod(Class tClass, String methodName) {
        if (mIUIConfigInstance == null){
            return false;
        }
        return mIUIConfigInstance.isExistMethod(tClass, methodName);
    }

    @Override
    public boolean isExistMethodByMsgType(Class tClass, String methodName, IMMessage imMessage) {
        if (mIUIConfigInstance == null){
            return false;
        }
        return mIUIConfigInstance.isExistMethodByMsgType(tClass, methodName, imMessage);
    }

    @Override
    public <T> T dealMethod(Class tClass, String methodName, Object... args) {
        if (mIUIConfigInstance == null){
            return null;
        }
        return mIUIConfigInstance.dealMethod(tClass, methodName, args);
    }

    /**
     * The class name comes from the UIConfigInstanceNames table for the given hash. A missing
     * class or a failed no-arg construction is logged and gives null instead of throwing.
     */
    private UIConfig reflectLoadIUIConfigInstance(int serviceInfoHash){
        try {
            Class clazz = Class.forName(UIConfigInstanceNames.getUIConfigInstanceClassName(serviceInfoHash));

            if (clazz == null){
                return null;
            }

            UIConfig instance = (UIConfig) clazz.newInstance();
            instance.init();
            return instance;
        }catch (Throwable e){
            ImLog.logThrowable(e, "UIAnnotationWrapper::reflectLoadIUIConfigInstance not found object");
            return null;
        }
    }

    /**
     * When the call carries a message, the delegate decides by message type; otherwise it decides
     * only by class and method name.
     */
    private boolean isUIMethodResponse(IMMessage message, Class tClass, String methodName){
        if (message == null){
            return isExistMethod(tClass, methodName);
        }else{
            return isExistMethodByMsgType(tClass, methodName, message);
        }
    }

    /**
     * Called for each proxied method. isAfterResultBack is set true once the null checks pass.
     * Example: if the args include a MessageItem whose message type the delegate handles, the call
     * goes to dealMethod. Otherwise the method runs on target when given, or on defaultImpl. Any
     * failure is logged and null is returned.
     */
    @Override
    public Object invoke(ValueHolder<Boolean> isAfterResultBack, Class cbClazz, Object defaultImpl, Object target, Method method, Object[] args) throws Exception {
        try {
            if (defaultImpl == null  || cbClazz == null || method == null){
                ImLog.logError("UIAnnotationWrapper::invoke defaultImpl is null");
                return null;
            }
            isAfterResultBack.setValue(true);
            IMMessage message = getIMMessageArg(args);
            if (isUIMethodResponse(message, cbClazz, method.getName())){
                return getInstance().dealMethod(cbClazz, method.getName(), args);
            }else {
                if (target != null){
                    return method.invoke(target, args);
                }else{
                    return method.invoke(defaultImpl, args);
                }
            }
        } catch (Throwable e) {
            ImLog.logThrowable(e, "UIAnnotationWrapper::invoke");
        }
        return null;
    }

    /**
     * Only the first MessageItem argument counts, and its wrapped message selects type-based
     * routing; null or empty args give null.
     */
    private IMMessage getIMMessageArg(Object[] args){
        if (args == null || args.length <= 0){
            return null;
        }
        for (Object arg : args){
            if (arg instanceof MessageItem){
                return ((MessageItem) arg).getMessage();
            }
        }
        return null;
    }
}
