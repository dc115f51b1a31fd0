/*
 * Gson sends this as the loan/apply request body, so the field names are the JSON keys.
 */
package com.fenbevo.indo.java.bean;

import java.io.Serializable;

/**
 * The amount, term and rate the user applies for.
 */
public class TotalAmount implements Serializable {
    public double amount;
    public int day;
    public int rate;
    public String periodUnit;
    public String productId;
}
