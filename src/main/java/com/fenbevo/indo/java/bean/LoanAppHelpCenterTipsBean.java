/*
 * A help tip; its detail is a CharSequence so it can carry styled text.
 */
package com.fenbevo.indo.java.bean;

public class LoanAppHelpCenterTipsBean {
    public String mTitle;
    public CharSequence mDetail;
}
