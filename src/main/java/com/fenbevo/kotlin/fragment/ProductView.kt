/*
 * What the product screen shows: products, certification progress and banner messages, each pushed
 * by ProductPresenterImpl, plus the presenter the screen creates.
 */
package com.fenbevo.kotlin.fragment

import com.fenbevo.indo.java.bean.BannerMessageDto
import com.fenbevo.kotlin.data.CertBean
import com.fenbevo.kotlin.data.ProductBean

interface ProductView {
    fun createPresenter(): ProductPresenter
    fun updateProducts(productBeanList: ArrayList<ProductBean>)
    fun updateCertProgress(arrayList: ArrayList<CertBean>)
    fun showBannerMessages(list: List<BannerMessageDto>)
}
