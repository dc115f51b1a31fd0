/*
 * Presenter contract for the product screen: load the products and refresh the certification
 * progress.
 */
package com.fenbevo.kotlin.fragment

import com.fenbevo.indo.java.app.base.mvp.Presenter

abstract class ProductPresenter : Presenter() {
    abstract fun loadProducts()
    abstract fun refreshCertProgress()
}
