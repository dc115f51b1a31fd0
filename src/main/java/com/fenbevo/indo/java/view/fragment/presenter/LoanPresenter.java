/*
 * The loan screen's actions, which LoanPresenterImpl implements against the server API.
 */
package com.fenbevo.indo.java.view.fragment.presenter;

import com.fenbevo.indo.java.app.base.mvp.Presenter;

public abstract class LoanPresenter extends Presenter {

    public abstract void loadLoaningAmount(double amount, int period, String periodUnit, String productId);

    public abstract void applyLoan();
}
