/*
 * Immutable once built. Being Serializable, it can travel as an intent extra through IntentHelper
 * or be stored by CacheStore.
 */
package com.fenbevo.indo.java.bean;

import java.io.Serializable;

/**
 * A deposit the user is to pay: the price and the deposit method (BT, VA, B1, ...).
 */
public class DepositResponseBean implements Serializable {
    private double price;
    private String depositMethod;

    public DepositResponseBean(double price, String depositMethod) {
        this.price = price;
        this.depositMethod = depositMethod;
    }

    public double getPrice() {
        return price;
    }

    public String getDepositMethod() {
        return depositMethod;
    }
}
