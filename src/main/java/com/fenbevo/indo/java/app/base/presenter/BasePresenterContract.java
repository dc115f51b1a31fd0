/*
 * Lets BaseActivity attach and detach any presenter without knowing its type.
 */
package com.fenbevo.indo.java.app.base.presenter;

public interface BasePresenterContract {

    void attachView(Object view);

    void detachView();
}
