/*
 * Runs a fixed setup in onCreate for subclasses and undoes it in onDestroy, detaching the
 * presenter before the views are unbound.
 */
package com.fenbevo.indo.java.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenbevo.indo.java.app.base.presenter.BasePresenterContract;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the layout, binds its views, attaches the presenter, then calls init.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    private BasePresenterContract presenter;

    public abstract int getLayoutResId();

    public abstract void init();

    protected abstract BasePresenterContract initPresenterImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        unbinder = ButterKnife.bind(this);
        // initPresenterImpl may return null, and every later use checks for that.
        presenter = initPresenterImpl();
        if (presenter != null) {
            presenter.attachView(this);
        }
        // init runs last, when views and presenter are both ready.
        init();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        unbinder.unbind();
        super.onDestroy();
    }
}
