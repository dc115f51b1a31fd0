/*
 * Fetches products, banner messages and certifications from ApiClient and hands each result to the
 * attached ProductView on the main thread.
 */
package com.fenbevo.kotlin.fragment

import android.util.Log
import com.fenbevo.indo.java.common.SessionManager
import com.fenbevo.indo.java.common.network.ApiClient
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ProductPresenterImpl : ProductPresenter() {

    /**
     * Requests run on the io scheduler and deliver on the main thread. If the view is null by
     * then, the result is dropped. Failures are only logged, so the view is never told about them.
     */
    private fun <T> load(request: Observable<T>, onLoaded: (ProductView, T) -> Unit) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> (view as ProductView?)?.let { onLoaded(it, result) } },
                        { e -> Log.w("ProductPresenter", "request failed", e) })
    }

    /** Products first, then the banner messages. */
    override fun loadProducts() {
        load(ApiClient.get().products()) { v, products -> v.updateProducts(products) }
        load(ApiClient.get().bannerMessages()) { v, messages -> v.showBannerMessages(messages) }
    }

    override fun refreshCertProgress() {
        // The session token is read when the refresh is called; it is not stored.
        load(ApiClient.get().certs(SessionManager.getInstance().token)) { v, certs -> v.updateCertProgress(certs) }
    }
}
