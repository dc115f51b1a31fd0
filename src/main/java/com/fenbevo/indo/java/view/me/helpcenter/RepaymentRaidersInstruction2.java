/*
 * Shows the repayment help as a list: two string arrays read from resources are paired by index
 * into tip beans and handed to HelpCenterTipsAdapter.
 */
package com.fenbevo.indo.java.view.me.helpcenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.bean.LoanAppHelpCenterTipsBean;

import java.util.ArrayList;

/**
 * How to repay: the help tips, title and detail.
 */
public class RepaymentRaidersInstruction2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String[] titles = getResources().getStringArray(R.array.repayment_tip_titles);
        String[] details = getResources().getStringArray(R.array.repayment_tip_details);
        ArrayList<LoanAppHelpCenterTipsBean> tips = new ArrayList<>();
        // The titles array sets the count, so details needs at least as many entries. With 5
        // titles and 4 details, i = 4 throws; extra details are ignored.
        for (int i = 0; i < titles.length; i++) {
            LoanAppHelpCenterTipsBean tip = new LoanAppHelpCenterTipsBean();
            tip.mTitle = titles[i];
            tip.mDetail = details[i];
            tips.add(tip);
        }
        ((ListView) findViewById(R.id.list_view)).setAdapter(new HelpCenterTipsAdapter(this, tips));
    }
}
