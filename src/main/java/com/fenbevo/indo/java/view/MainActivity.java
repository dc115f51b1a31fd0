/*
 * Starts with the product list fragment, added under the tag products, then listens on RxBus for
 * ProductOrderEvent. Each order hides the list and adds a loan fragment on the back stack, so back
 * pops the loan fragment and shows the list again. The bus registration made in init is undone in
 * onDestroy.
 */
package com.fenbevo.indo.java.view;

import android.support.v4.app.Fragment;

import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.app.base.BaseActivity;
import com.fenbevo.indo.java.app.base.presenter.BasePresenterContract;
import com.fenbevo.indo.java.common.event.ProductOrderEvent;
import com.fenbevo.kotlin.fragment.LoanNormalFragment1;
import com.fenbevo.kotlin.fragment.ProductFragment;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;

import java.util.ArrayList;

/**
 * The launcher: the product screen, and the loan detail of the product the user orders; back
 * returns to the products.
 */
public class MainActivity extends BaseActivity {

    /** Set when the user applies for a selected product. */
    public static boolean isProductSelected;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected BasePresenterContract initPresenterImpl() {
        return null;
    }

    /**
     * The product screen loads its data only while it is visible, so it is added once the window
     * is attached.
     */
    @Override
    public void init() {
        // After recreation the fragment manager has already restored the tagged fragment, so it is
        // added only once.
        if (getSupportFragmentManager().findFragmentByTag("products") == null) {
            getWindow().getDecorView().post(() -> getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, ProductFragment.Companion.newInstance(new ArrayList<>()), "products")
                    .commit());
        }
        RxBus.get().register(this);
    }

    @Subscribe
    public void onProductOrder(ProductOrderEvent event) {
        // The lookup assumes the posted add has already run before an order arrives.
        Fragment products = getSupportFragmentManager().findFragmentByTag("products");
        // hide keeps the list alive with its state, unlike replace. addToBackStack lets back
        // reverse both the hide and the add.
        getSupportFragmentManager().beginTransaction()
                .hide(products)
                .add(R.id.main_container, LoanNormalFragment1.Companion.newInstance(event.product, event.amount,
                        event.period, event.periodUnit, event.productChosen), "loan")
                .addToBackStack("loan")
                .commit();
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}
