/*
 * Android Handler base that holds its target only through a weak reference, so getRef returns null
 * once that target has been collected.
 */
package com.king.world.linkto.sports.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * UI Handler 通过弱引用防止内存泄露
 */
public class BaseUIHandler<T> extends Handler {
    protected WeakReference<T> ref;

    public BaseUIHandler(T t) {
        ref = new WeakReference<T>(t);
    }

    public T getRef() {
        return ref != null ? ref.get() : null;
    }
}
