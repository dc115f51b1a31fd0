/*
 * Callbacks that LoanPresenterImpl makes on the loan screen it is attached to.
 */
package com.fenbevo.indo.java.view.fragment;

import com.fenbevo.kotlin.data.LoaningAmoutBean;

public interface LoanView {

    void setLoanAmounts(LoaningAmoutBean loanAmount);

    void submitButtonStateUpdate(boolean isEnable);

    void onLoginRequired();
}
