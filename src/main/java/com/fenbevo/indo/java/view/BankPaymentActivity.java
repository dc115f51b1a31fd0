/*
 * Shows bank repayment instructions for a deposit. The deposit bean and payment code arrive as
 * intent extras. The price and code go into two text views, and DuitKuVAType builds a list of
 * instruction sections from the deposit method and the payment code. init reads the extras first,
 * then wires the click handlers, then fills the views, so every field that showInstructions reads
 * is already set.
 */
package com.fenbevo.indo.java.view;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.fenbevo.indo.java.util.IntentHelper;
import com.fenbevo.indo.java.util.ViewClickHelper;
import com.fenbevo.indo.java.app.base.BaseActivity;
import com.fenbevo.indo.java.app.base.presenter.BasePresenterContract;
import com.fenbevo.indo.java.bean.DepositResponseBean;
import com.fenbevo.indo.java.bean.LoanAppHelpCenterTipsBean;
import com.fenbevo.indo.java.view.presenter.BankPaymentPresenter;
import com.fenbevo.indo.java.view.presenter.BankPaymentPresenterContract;
import com.fenbevo.indo.java.view.me.helpcenter.HelpCenterTipsAdapter;
import com.fbilqwih.ukahipfq.R;

import java.util.ArrayList;

public class BankPaymentActivity extends BaseActivity implements BankPaymentView{

    @BindView(R.id.j5)
    TextView idTextviewBankRepaymentPrice;

    @BindView(R.id.j6)
    TextView idTextviewBankRepaymentVa;

    @BindView(R.id.pz)
    ListView listView;

    private String paymentCode;
    private String priceText;
    private DepositResponseBean depositResponse;


    /**
     * Puts the deposit bean and the payment code under two separate extra keys; loadExtras reads
     * them back under the same keys, so the keys must match in both places.
     */
    public static void start(Context context, DepositResponseBean depositResponse,String paymentCode){
        Intent intent = IntentHelper.createIntent(context, BankPaymentActivity.class, "deposit_response_bean_tag", depositResponse);
        intent.putExtra("payment_code_tag",paymentCode);
        context.startActivity(intent);
    }



    private void loadExtras(){
        depositResponse = IntentHelper.readExtra(getIntent(), "deposit_response_bean_tag", DepositResponseBean.class);
        // The price is shown in the plain String.valueOf form of getPrice, with no added
        // formatting.
        priceText = String.valueOf(depositResponse.getPrice());
        paymentCode = getIntent().getStringExtra("payment_code_tag");
    }

    private void bindClickListeners(){
        //返回
        ViewClickHelper.setOnClick(this, R.id.n0, v -> finish());
        //消息
        ViewClickHelper.setOnClick(this, R.id.ig, v -> {
            startActivity(new Intent(BankPaymentActivity.this, MessageBoxActivity.class));
        });
        // This second view also just closes the screen, the same as the back view above.
        ViewClickHelper.setOnClick(this, R.id.jl, v -> finish());
    }


    private void showInstructions(){
        idTextviewBankRepaymentPrice.setText(priceText);
        idTextviewBankRepaymentVa.setText(paymentCode);
        // The deposit method name picks the instruction set, and an unrecognised name falls back
        // to the default type inside parseVAType. The payment code is inserted into each
        // instruction text and highlighted there.
        ArrayList<LoanAppHelpCenterTipsBean> loanAppHelpCenterTipsBeans = DuitKuVAType.getInstructionByVAType(this,DuitKuVAType.parseVAType(depositResponse.getDepositMethod()),paymentCode);
        HelpCenterTipsAdapter tipsAdapter = new HelpCenterTipsAdapter(this, loanAppHelpCenterTipsBeans);
        listView.setAdapter(tipsAdapter);
    }



    protected BankPaymentPresenterContract createPresenter(){
        return new BankPaymentPresenter();
    }

    @Override
    protected BasePresenterContract initPresenterImpl() {
        return createPresenter();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.a3;
    }

    @Override
    public void init() {
        loadExtras();
        bindClickListeners();
        showInstructions();
    }


}
