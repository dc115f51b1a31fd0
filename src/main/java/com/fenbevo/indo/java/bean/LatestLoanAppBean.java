/*
 * Gson fills it from the loan/apply answer, and LoanPresenterImpl caches the result under key 32.
 */
package com.fenbevo.indo.java.bean;

import java.io.Serializable;

/**
 * The user's latest loan application; a SUBMITTED one locks the product choice.
 */
public class LatestLoanAppBean implements Serializable {
    public String status;
    public double amount;
    public int period;
    public String periodUnit;
}
