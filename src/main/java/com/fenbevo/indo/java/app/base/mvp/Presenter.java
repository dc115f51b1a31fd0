/*
 * Stores the attached view as a plain Object. Subclasses cast it, and after asynchronous work they
 * must check it against null before use.
 */
package com.fenbevo.indo.java.app.base.mvp;

import com.fenbevo.indo.java.app.base.presenter.BasePresenterContract;

/**
 * Holds the view between attach and detach; a detached presenter drops late results.
 */
public abstract class Presenter implements BasePresenterContract {

    protected Object view;

    @Override
    public void attachView(Object view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
