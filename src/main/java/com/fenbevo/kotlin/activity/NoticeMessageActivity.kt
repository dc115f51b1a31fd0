/*
 * Reuses MessageBoxActivity's screen and only supplies the messages: the banner messages request
 * from ApiClient.
 */
package com.fenbevo.kotlin.activity

import com.fenbevo.indo.java.bean.BannerMessageDto
import com.fenbevo.indo.java.common.network.ApiClient
import com.fenbevo.indo.java.view.MessageBoxActivity
import rx.Observable

/**
 * The banner notices, one a row.
 */
class NoticeMessageActivity : MessageBoxActivity() {
    override fun loadMessages(): Observable<List<BannerMessageDto>> = ApiClient.get().bannerMessages()
}
