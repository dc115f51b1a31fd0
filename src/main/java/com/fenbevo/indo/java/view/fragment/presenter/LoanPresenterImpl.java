/*
 * Runs the loan screen's two requests on an IO thread and reports to the attached LoanView on the
 * main thread. Amount results are dropped once the view has detached. applyLoan needs an attached
 * view and a SelectedProduct cached under 104 before it is called.
 */
package com.fenbevo.indo.java.view.fragment.presenter;

import android.util.Log;

import com.fenbevo.indo.java.common.SessionManager;
import com.fenbevo.indo.java.common.model.SelectedProduct;
import com.fenbevo.indo.java.common.network.ApiClient;
import com.fenbevo.indo.java.view.fragment.LoanView;
import com.x.leo.apphelper.data.cache.DataCache;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoanPresenterImpl extends LoanPresenter {

    private LoanView loanView() {
        // Throws ClassCastException if the attached view does not implement LoanView.
        return (LoanView) view;
    }

    @Override
    public void loadLoaningAmount(double amount, int period, String periodUnit, String productId) {
        ApiClient.get().loaningAmount(amount, period, periodUnit, productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    if (view != null) {
                        loanView().setLoanAmounts(bean);
                    }
                }, e -> Log.w("LoanPresenter", "loan amount failed", e));
    }

    /**
     * Submits the product cached under 104. The answer, the SUBMITTED application, is cached
     * under 32.
     */
    @Override
    public void applyLoan() {
        if (!SessionManager.getInstance().isLoggedIn()) {
            loanView().onLoginRequired();
            return;
        }
        SelectedProduct selected = DataCache.get(104, SelectedProduct.class);
        // The button stays disabled while the request runs. doAfterTerminate re-enables it after
        // success or error, unless the view has detached.
        loanView().submitButtonStateUpdate(false);
        // Errors are only logged. A successful answer goes to cache key 32 without reaching the
        // view.
        ApiClient.get().applyLoan(SessionManager.getInstance().getToken(), selected.totalAmount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> {
                    if (view != null) {
                        loanView().submitButtonStateUpdate(true);
                    }
                })
                .subscribe(bean -> DataCache.put(32, bean), e -> Log.w("LoanPresenter", "apply failed", e));
    }
}
