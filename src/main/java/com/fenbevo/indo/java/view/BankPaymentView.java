package com.fenbevo.indo.java.view;

/**
 * The bank payment screen, as its presenter sees it.
 */
public interface BankPaymentView {
}
