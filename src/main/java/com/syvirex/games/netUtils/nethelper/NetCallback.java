/*
 * Base class for request callbacks: subclasses supply OnSuccess and OnFail, and the public success
 * and fail forward to them.
 */
package com.syvirex.games.netUtils.nethelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class NetCallback<T> {

    protected abstract void OnSuccess(T t);

    protected abstract void OnFail(String error, int code);

    /** 返回结果要解析成的类型：子类给出的泛型参数 */
    public Type getType() {
        // For an anonymous subclass such as new NetCallback<BaseModel<HorseClipBagInfoBean>>()
        // {...}, this yields BaseModel<HorseClipBagInfoBean>. A subclass that extends NetCallback
        // without type arguments makes this cast throw ClassCastException.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void success(T t) {
        OnSuccess(t);
    }

    public void fail(String error, int code) {
        OnFail(error, code);
    }
}
