/*
 * Maps a deposit method name to a set of instruction strings and builds the instruction list for
 * the bank payment screen. Each constant holds two string-array resources, for section titles and
 * section texts, plus a code string. getInstructionByVAType pairs titles with texts and formats
 * each text with the payment code. getSpannableStringBuilder then colours the payment code and the
 * constant's code where they appear. parseVAType turns a method name into a constant, with A1 as
 * the fallback.
 */
package com.fenbevo.indo.java.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.fenbevo.indo.java.bean.LoanAppHelpCenterTipsBean;
import com.fbilqwih.ukahipfq.R;

import java.util.ArrayList;

public enum DuitKuVAType {
    BT(R.array.g,R.array.f,"013"),
    VA(R.array.e,R.array.d,"016"),
    B1(R.array.c,R.array.b,"022"),
    /**
     * A1 reuses BT's arrays and is what parseVAType returns for an unknown name.
     */
    A1(R.array.g,R.array.f,"not implemented");

    private int instructionCatsTitleResId;
    private int instructionCatsContentResId;
    private String bankCode;

    DuitKuVAType(int instructionCatsTitleResId, int instructionCatsContentResId, String bankCode) {
        this.instructionCatsTitleResId = instructionCatsTitleResId;
        this.instructionCatsContentResId = instructionCatsContentResId;
        this.bankCode = bankCode;
    }

    static ArrayList<LoanAppHelpCenterTipsBean> getInstructionByVAType(Context context, DuitKuVAType type,String paymentCode){
        String[] instructionCatsTitles = context.getResources().getStringArray(type.instructionCatsTitleResId);
        String[] instructionCatsContents = context.getResources().getStringArray(type.instructionCatsContentResId);

        // Titles drive the loop, so there must be at least one title and no more titles than
        // texts, and any extra texts are ignored. If the check fails, an empty list comes back and
        // the screen shows no sections.
        if(instructionCatsTitles != null && instructionCatsContents != null && instructionCatsTitles.length > 0 && instructionCatsTitles.length <=instructionCatsContents.length){
            ArrayList<LoanAppHelpCenterTipsBean> loanAppHelpCenterTipsBeans =new ArrayList<LoanAppHelpCenterTipsBean>();
            for (int i=0;i<instructionCatsTitles.length;i++){
                LoanAppHelpCenterTipsBean bean = new LoanAppHelpCenterTipsBean();
                bean.mTitle =instructionCatsTitles[i];
                // Each text is a format string: a text "Enter %s" with payment code "888" becomes
                // "Enter 888" before highlighting.
                bean.mDetail = getSpannableStringBuilder(context,type,String.format(instructionCatsContents[i], paymentCode),paymentCode);
                loanAppHelpCenterTipsBeans.add(bean);
            }

            return loanAppHelpCenterTipsBeans;
        }
        return new ArrayList<LoanAppHelpCenterTipsBean>();
    }

    static SpannableStringBuilder getSpannableStringBuilder(Context context, DuitKuVAType type, String fullString, String paymentCode){
        SpannableStringBuilder spannableString = new SpannableStringBuilder(fullString);
        // Only the first occurrence is coloured, because indexOf finds the first match. With "Pay
        // 013 then 888" and code "888", the span covers 13 to 16, end exclusive.
        if(fullString.indexOf(paymentCode) >= 0)
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fg)), fullString.indexOf(paymentCode), fullString.indexOf(paymentCode) + paymentCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The constant's code gets a second colour; for BT on the same string, the span covers 4
        // to 7.
        if(fullString.indexOf(type.bankCode) >= 0)
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fv)), fullString.indexOf(type.bankCode), fullString.indexOf(type.bankCode) + type.bankCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    static DuitKuVAType parseVAType(String method){
        DuitKuVAType type =A1;
        try {
            // valueOf needs an exact, case-sensitive constant name. Any exception, including one
            // from a null name, leaves the A1 default in place.
            type = DuitKuVAType.valueOf(method);
        }catch (Exception e){
            e.printStackTrace();
        }

        return type;
    }




}
