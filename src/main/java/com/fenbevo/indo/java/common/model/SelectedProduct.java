/*
 * Wraps the amount that LoanPresenterImpl.applyLoan reads from DataCache key 104.
 */
package com.fenbevo.indo.java.common.model;

import com.fenbevo.indo.java.bean.TotalAmount;

public class SelectedProduct {
    public final TotalAmount totalAmount;

    public SelectedProduct(TotalAmount totalAmount) {
        this.totalAmount = totalAmount;
    }
}
