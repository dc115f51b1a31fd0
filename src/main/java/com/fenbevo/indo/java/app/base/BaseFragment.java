/*
 * Gives subclasses a fixed lifecycle: the host activity is kept from onAttach and the layout is
 * inflated in onCreateView. onViewCreated then calls initView, creates and attaches the presenter,
 * and calls initData. The presenter is detached in onDestroyView, so results that arrive after the
 * view is gone find a null view.
 */
package com.fenbevo.indo.java.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevo.indo.java.app.base.mvp.Presenter;
import com.fenbevo.indo.java.view.login.LoginActivity;
import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Inflates the layout, then initView, the presenter and initData, in that order.
 */
public abstract class BaseFragment extends RxFragment {

    protected Activity mActivity;

    protected Presenter mPresenter;

    protected abstract int getLayoutId();

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract Presenter initPresenter();

    /**
     * True when the screen wants a header built for it; the loan screens bring their own toolbar.
     */
    protected abstract boolean doPreBuildHeader();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an Activity host; getBaseActivity further requires a BaseActivity.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        // initData runs after this, so it can use mPresenter.
        mPresenter = attachPresenter();
        initData();
    }

    protected Presenter attachPresenter() {
        // initPresenter must not return null, or attachView throws here.
        Presenter presenter = initPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) mActivity;
    }

    public void toLogin() {
        startActivity(new Intent(mActivity, LoginActivity.class));
    }
}
