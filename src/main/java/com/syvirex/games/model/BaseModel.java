/*
 * Generic wrapper that carries one payload of type T in its data field.
 */
package com.syvirex.games.model;

public class BaseModel<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
