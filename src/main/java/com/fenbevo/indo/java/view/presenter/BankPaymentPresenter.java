package com.fenbevo.indo.java.view.presenter;

import com.fenbevo.indo.java.app.base.mvp.Presenter;

/**
 * The bank payment screen shows what its intent carries, so its presenter only holds the view.
 */
public class BankPaymentPresenter extends Presenter implements BankPaymentPresenterContract {
}
