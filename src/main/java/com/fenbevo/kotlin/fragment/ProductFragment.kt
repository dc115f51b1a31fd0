/*
 * Shows products in a two-column grid, passes user actions from the adapter's callbacks to toasts,
 * login or the event bus, and keeps every product's cert progress text in step with presenter
 * results and logout. The first list comes from the arguments set by newInstance. updateProducts
 * replaces the list later and carries the old progress over until updateCertProgress sends fresh
 * counts. Products are reloaded in onResume and onHiddenChanged, and a logged-out session resets
 * the progress through onLogout. The fragment is on RxBus from initView until onDestroyView, so
 * its two subscribe handlers run only while its views exist, and initData depends on
 * productRecyclerView, which initView assigns.
 */
package com.fenbevo.kotlin.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.fenbevo.indo.java.app.base.BaseFragment
import com.fenbevo.indo.java.app.base.mvp.Presenter
import com.fenbevo.indo.java.bean.BannerMessageDto
import com.fenbevo.indo.java.common.SessionManager
import com.fenbevo.indo.java.common.event.LogoutEvent
import com.fenbevo.indo.java.common.event.ProductOrderEvent
import com.fenbevo.indo.java.common.event.ShowProductDialogEvent
import com.fenbevo.indo.java.view.MessageBoxActivity
import com.fenbevo.indo.java.widget.PreferenceHelper
import com.fenbevo.indo.java.widget.dialog.ConfirmDialogs
import com.fenbevo.indo.java.widget.toast.ToastUtils
import com.fenbevo.kotlin.activity.NoticeMessageActivity
import com.fenbevo.kotlin.data.CertBean
import com.fenbevo.kotlin.data.ProductBean
import com.fbilqwih.ukahipfq.R
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe

class ProductFragment : BaseFragment(), ProductView {

    private lateinit var productRecyclerView: RecyclerView

    private lateinit var marqueeTv: TextView

    override fun createPresenter(): ProductPresenter {
        return ProductPresenterImpl()
    }

    /**
     * Copies the first current product's progress onto each new product before swapping lists, so
     * the counter does not jump back while the presenter is still fetching. For example, if the
     * first current product shows "2/4", every new product starts at "2/4". If the adapter is
     * empty, the new products keep their own value.
     */
    override fun updateProducts(productBeanList: ArrayList<ProductBean>) {
        val existingProducts = (productRecyclerView.adapter as ProductAdapter).products
        if (existingProducts != null && existingProducts.size > 0) {
            for (product in productBeanList) {
                product.certProgress = existingProducts[0].certProgress
            }
        }

        (productRecyclerView.adapter as ProductAdapter).setProducts(productBeanList)
    }

    /**
     * Counts complete entries and writes one shared text to each product. For example, 4 entries
     * with 3 complete give "3/4", and an empty list gives "0/0". Nothing happens if the adapter
     * has no list.
     */
    override fun updateCertProgress(arrayList: ArrayList<CertBean>) {
        val products = (productRecyclerView.adapter as ProductAdapter).products
        if (products != null) {
            val total = arrayList.size
            val completed = arrayList.filter { it.isComplete }.size

            // Completed/Total
            for (product in products) {
                product.certProgress = "$completed/$total"
            }

            // Every row's text may have changed, so the whole list is redrawn.
            productRecyclerView.adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the last message is shown. The marquee is hidden when the list is empty or when that
     * last message has empty content, even if earlier messages have text.
     */
    override fun showBannerMessages(list: List<BannerMessageDto>) {
        if (!list.isEmpty()) {
            if (!TextUtils.isEmpty(list[list.size - 1].content)) {
                marqueeTv.visibility = View.VISIBLE
                marqueeTv.text = list[list.size - 1].content
                // Focus is requested after layout via post, because a marquee TextView scrolls
                // only while it is focused or selected.
                marqueeTv.post { marqueeTv.requestFocus() }
            } else {
                marqueeTv.visibility = View.GONE
            }
        } else {
            marqueeTv.visibility = View.GONE
        }
    }

    override fun doPreBuildHeader(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.df
    }

    override fun initData() {
        // The adapter is set here, before any presenter callback, so the ProductAdapter casts in
        // the other methods find it. The listener turns adapter checks into toasts and sends
        // submitted orders out on RxBus as a ProductOrderEvent.
        productRecyclerView.adapter = ProductAdapter(arrayListOf(), object : ProductAdapter.ActionListener {
            override fun onSubmit(view: View, product: ProductBean, amount: Double, period: Int, periodUnit: String?) {
                RxBus.get().post(ProductOrderEvent(product, amount, period, periodUnit, true))
            }

            override fun onAmountRequired() {
                ToastUtils.show(R.string.nl)
            }

            override fun onPeriodRequired() {
                ToastUtils.show(R.string.nn)
            }

            override fun onSelectionRequired() {
                ToastUtils.show(R.string.nm)
            }

            override fun onLockedItemClick() {
                ToastUtils.show(R.string.j5)
            }

            override fun onLoginRequired() {
                toLogin()
            }
        })
        // The key matches the one newInstance writes. The value is cast without a check to
        // ArrayList<ProductBean>, and without arguments the list stays empty.
        val products = arguments?.getSerializable("extra_product_bean_list")
        if (products != null) {
            (productRecyclerView.adapter as ProductAdapter).setProducts(products as ArrayList<ProductBean>)
        }
    }

    override fun initPresenter(): Presenter {
        return createPresenter()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroyView, so onLogout and onProductClick receive bus
        // events only while the view exists.
        RxBus.get().register(this)
        view.findViewById<Toolbar>(R.id.v0)?.let {
            (activity as AppCompatActivity?)?.setSupportActionBar(it)
            it.title = ""
        }

        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)

        productRecyclerView = view.findViewById(R.id.py)
        marqueeTv = view.findViewById(R.id.wi)
        // Stays hidden until showBannerMessages finds a last message with content.
        marqueeTv.visibility = View.GONE

        marqueeTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                marqueeTv.requestFocus()
                val intent = Intent(context, NoticeMessageActivity::class.java)
                startActivity(intent)
            }

        })

        val layoutManager = GridLayoutManager(mActivity, 2)
        // Tip rows take the full width, amount and period items one column each
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The returned view type is compared with ProductItemType ordinals, so the adapter
                // must report those ordinals as its view types. Any other type spans both columns.
                val viewType = productRecyclerView.adapter.getItemViewType(position)
                return when (viewType) {
                    ProductAdapter.ProductItemType.ITEM_SELECT_AMOUNT_TIPS.ordinal,
                    ProductAdapter.ProductItemType.ITEM_SELECT_PERIOD_TIPS.ordinal -> layoutManager.spanCount

                    ProductAdapter.ProductItemType.ITEM_AMOUNT.ordinal -> 1
                    ProductAdapter.ProductItemType.ITEM_PERIOD.ordinal -> 1

                    else -> layoutManager.spanCount
                }
            }
        })

        productRecyclerView.layoutManager = layoutManager

        (productRecyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
    }

    /**
     * The menu is cleared and rebuilt from one of two menu resources, chosen by the
     * has_new_message flag. onOptionsItemSelected removes that flag and calls
     * invalidateOptionsMenu, so this runs again and picks the other resource.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        menu?.clear()
        val hasNewMessage = PreferenceHelper.getInstance(mActivity).getBoolean("has_new_message")
        if (hasNewMessage) {
            inflater?.inflate(R.menu.b, menu)
        } else {
            inflater?.inflate(R.menu.a, menu)
        }
    }

    override fun onDestroyView() {
        // Unregistered before the base teardown so no bus event reaches the views after they are
        // released.
        RxBus.get().unregister(this)
        super.onDestroyView()
    }

    /**
     * Switching with show/hide does not call onResume, so products and the cert progress are
     * reloaded here when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            (mPresenter as ProductPresenter).loadProducts()
            (mPresenter as ProductPresenter).refreshCertProgress()
            // A logged-out session resets the progress at once by calling onLogout directly rather
            // than posting to the bus.
            if (!SessionManager.getInstance().isLoggedIn) {
                onLogout(LogoutEvent())
            }
        }
    }

    /**
     * Sets each product's progress text to "0/4" and redraws. It runs on a bus LogoutEvent and is
     * also called directly by onResume and onHiddenChanged.
     */
    @Subscribe
    fun onLogout(event: LogoutEvent) {
        val existingProducts = (productRecyclerView.adapter as ProductAdapter).products
        if (existingProducts != null) {
            for (product in existingProducts) {
                product.certProgress = "0/4"
            }

            productRecyclerView.adapter.notifyDataSetChanged()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.o7) {
            // Clearing the flag before invalidateOptionsMenu makes the rebuilt menu use the
            // resource for no new messages.
            PreferenceHelper.getInstance(mActivity).remove("has_new_message")
            startActivity(Intent(mActivity, MessageBoxActivity::class.java))
            activity?.invalidateOptionsMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe
    fun onProductClick(event: ShowProductDialogEvent) {
        // Only a visible instance opens the dialog, so a hidden fragment that is still registered
        // on the bus does not show a second one.
        if (isVisible) {
            val view = View.inflate(context, R.layout.ci, null)
            val dialog = ConfirmDialogs.create(context, view, true)
            val positiveButton = view.findViewById<TextView>(R.id.u6)
            val negativeButton = view.findViewById<TextView>(R.id.u5)
            negativeButton.setText(R.string.m5)
            positiveButton.setText(R.string.m6)

            // Tapping the fl view closes the dialog through DismissClickListener.
            view.findViewById<View>(R.id.fl)
                    .setOnClickListener(DismissClickListener(dialog))
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // isVisible is false while the fragment is hidden by show/hide, so a hidden fragment skips
        // this reload and onHiddenChanged covers it when it is shown.
        if (isVisible) {
            (mPresenter as ProductPresenter).loadProducts()
            (mPresenter as ProductPresenter).refreshCertProgress()
            if (!SessionManager.getInstance().isLoggedIn) {
                onLogout(LogoutEvent())
            }
        }
    }

    companion object {
        /**
         * Stores the list under the key that initData reads back, so the list has to stay
         * Serializable.
         */
        fun newInstance(productBeanList: ArrayList<ProductBean>): ProductFragment {
            val data = Bundle()
            data.putSerializable("extra_product_bean_list", productBeanList)
            return ProductFragment().apply { arguments = data }
        }
    }
}
