/*
 * Contract for the bank payment presenter; it adds nothing to BasePresenterContract.
 */
package com.fenbevo.indo.java.view.presenter;

import com.fenbevo.indo.java.app.base.presenter.BasePresenterContract;

public interface BankPaymentPresenterContract extends BasePresenterContract {
}
