/*
 * Adds a presenter field of type P that hides BaseFragment's and is set by attachPresenter, so
 * subclasses need no casts. The unchecked cast holds because initPresenter is declared to return
 * P.
 */
package com.fenbevo.indo.java.view.camera;

import com.fenbevo.indo.java.app.base.BaseFragment;
import com.fenbevo.indo.java.app.base.mvp.Presenter;

/**
 * A fragment whose presenter is typed.
 */
public abstract class FaceDetectorFragment<P extends Presenter> extends BaseFragment {

    protected P mPresenter;

    @Override
    protected abstract P initPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected Presenter attachPresenter() {
        mPresenter = (P) super.attachPresenter();
        return mPresenter;
    }
}
