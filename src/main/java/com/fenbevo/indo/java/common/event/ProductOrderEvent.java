/*
 * Immutable message that MainActivity.onProductOrder receives over RxBus. That method passes every
 * field, productChosen included, on to LoanNormalFragment1 in the same order.
 */
package com.fenbevo.indo.java.common.event;

import com.fenbevo.kotlin.data.ProductBean;

/**
 * The product, amount and term chosen on the product screen.
 */
public class ProductOrderEvent {
    public final ProductBean product;
    public final double amount;
    public final int period;
    public final String periodUnit;
    public final boolean productChosen;

    public ProductOrderEvent(ProductBean product, double amount, int period, String periodUnit, boolean productChosen) {
        this.product = product;
        this.amount = amount;
        this.period = period;
        this.periodUnit = periodUnit;
        this.productChosen = productChosen;
    }
}
