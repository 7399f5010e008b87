/*
 * Obtains the oaid through an optional SDK reached only by reflection, so the code runs when that
 * SDK is not on the classpath. requestOaid, run on the IO runner by BaseIdSupplier.init, makes a
 * dynamic proxy for the SDK's listener interface and passes it to the SDK's InitSdk method. When
 * the SDK calls OnSupport on that proxy, MiitInvocationHandler reads the id through getOAID,
 * stores it in the supplier and then reports it to the callback. getOaid only returns the stored
 * field, so it stays null until that path has run.
 */
package com.valdanor.miit;

import android.content.Context;
import android.text.TextUtils;

import com.valdanor.errors.EmptyException;
import com.valdanor.supplier.BaseIdSupplier;
import com.valdanor.supplier.IdCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * supply common identifiers from miit sdk.
 */

public class MiitIdSupplier extends BaseIdSupplier {
    @Override
    public String getOaid() {
        // Null until the handler has stored a non-empty id.
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public void requestOaid(IdCallback callback) {
        try {
            MiitInvocationHandler handler = new MiitInvocationHandler(this, callback);
            Class mdidSdkClazz = Class.forName("com.bun.miitmdid.core.MdidSdk");
            Class miitListenerClazz = loadIdentifierListenerClass();

            // The proxy uses the listener's own class loader and sends every call on it to the
            // handler.
            Object proxy = Proxy.newProxyInstance(miitListenerClazz.getClassLoader(),
                    new Class[]{miitListenerClazz}, handler);
            Method initSdkMethod = mdidSdkClazz.getDeclaredMethod("InitSdk",
                    Context.class, miitListenerClazz);
            // setAccessible lets the call go through even if InitSdk is not public.
            initSdkMethod.setAccessible(true);
            Object mdidSdkInstance = mdidSdkClazz.newInstance();

            // Any failure up to here, such as a missing class or method, is swallowed, and then
            // the callback is never called.
            initSdkMethod.invoke(mdidSdkInstance, context, proxy);
        } catch (Throwable throwable) {
            // ignore error.
        }
    }

    private Class<?> loadIdentifierListenerClass() throws ClassNotFoundException {
        try {
            // The two listener names are tried in this order, and the first that loads is used.
            return Class.forName("com.bun.miitmdid.core.IIdentifierListener");
        } catch (ClassNotFoundException e2) {
            try {
                return Class.forName("com.bun.supplier.IIdentifierListener");
            } catch (ClassNotFoundException e1) {
                throw (new ClassNotFoundException("Didn't find class IIdentifierListener"));
            }
        }
    }

    /**
     * 反射调用的接口
     */
    public static class MiitInvocationHandler implements InvocationHandler {
        private final IdCallback callback;
        private final MiitIdSupplier supplier;

        private MiitInvocationHandler(MiitIdSupplier supplier, IdCallback callback) {
            this.callback = callback;
            this.supplier = supplier;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws EmptyException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            // Any method other than OnSupport ends in EmptyException.
            if (method.getName().equals("OnSupport")) {
                String oaid = "";
                // The second parameter of OnSupport is the SDK's id supplier; getOAID is looked up
                // on its declared type.
                Class idSupplierClazz = method.getParameterTypes()[1];
                Object idSupplierParameterInFaceMethod = args[1];

                Method idSupplierMethod = idSupplierClazz.getDeclaredMethod("getOAID");
                if (idSupplierParameterInFaceMethod != null) {
                    idSupplierMethod.setAccessible(true);
                    oaid = (String) idSupplierMethod.invoke(idSupplierParameterInFaceMethod);
                }
                // The supplier field is set before the callback, so getOaid already returns the id
                // while the callback runs.
                if (!TextUtils.isEmpty(oaid) && callback != null) {
                    supplier.setOaid(oaid);
                    callback.onOaidResult(oaid);
                } else {
                    // An empty id or a null callback also ends in EmptyException, and the supplier
                    // keeps its previous value.
                    throw new EmptyException();
                }
            } else {
                throw new EmptyException();
            }
            return null;
        }
    }
}
