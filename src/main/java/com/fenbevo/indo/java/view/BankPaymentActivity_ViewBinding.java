/*
 * Binds and clears the three views of BankPaymentActivity for ButterKnife. The constructor looks
 * each view up by id in the source view and stores it in the activity's field, and unbind sets
 * those fields back to null.
 */
package com.fenbevo.indo.java.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fbilqwih.ukahipfq.R;

public class BankPaymentActivity_ViewBinding implements Unbinder {
  private BankPaymentActivity target;

  public BankPaymentActivity_ViewBinding(BankPaymentActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type, and the error
    // message names the field.
    target.idTextviewBankRepaymentPrice = Utils.findRequiredViewAsType(source, R.id.j5, "field 'idTextviewBankRepaymentPrice'", TextView.class);
    target.idTextviewBankRepaymentVa = Utils.findRequiredViewAsType(source, R.id.j6, "field 'idTextviewBankRepaymentVa'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.pz, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    BankPaymentActivity target = this.target;
    // A second unbind call fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.idTextviewBankRepaymentPrice = null;
    target.idTextviewBankRepaymentVa = null;
    target.listView = null;
  }
}
