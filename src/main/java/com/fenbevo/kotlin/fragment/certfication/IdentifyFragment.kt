/*
 * Base for the identity form. It inflates the form and sends clicks on the KTP photo to the
 * subclass's takePhotoKTP. onPhotoTaken uploads the photo and shows it once the server accepts it.
 * The RxBus registration lasts exactly as long as the view.
 */
package com.fenbevo.kotlin.fragment.certfication

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fbilqwih.ukahipfq.R
import com.fenbevo.indo.java.bean.PhotoInfo
import com.fenbevo.indo.java.common.SessionManager
import com.fenbevo.indo.java.common.network.ApiClient
import com.hwangjr.rxbus.RxBus
import com.trello.rxlifecycle.components.support.RxFragment
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

/**
 * The identity form: a click on the KTP photo takes it; a taken photo is uploaded and shown.
 */
abstract class IdentifyFragment : RxFragment() {

    /**
     * Set in onCreateView; reading it before then throws.
     */
    protected lateinit var ktpPhotoView: ImageView

    abstract fun takePhotoKTP()

    abstract fun clearViewCache()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_identify, container, false)
        ktpPhotoView = view.findViewById(R.id.ktp_photo) as ImageView
        ktpPhotoView.setOnClickListener { takePhotoKTP() }
        RxBus.get().register(this)
        return view
    }

    /**
     * Pairs with the register call in onCreateView, so each view lifetime registers exactly once.
     */
    override fun onDestroyView() {
        RxBus.get().unregister(this)
        super.onDestroyView()
    }

    /**
     * The file at photoInfo.url is sent as image/png under photoInfo.type together with the
     * session token. The file is decoded for display only after a successful upload.
     * bindToLifecycle ends the subscription with the fragment, so a late answer cannot reach a
     * view that is gone. A failure is only logged and leaves the image unchanged.
     */
    open fun onPhotoTaken(photoInfo: PhotoInfo) {
        val file = File(photoInfo.url)
        ApiClient.get().upload(SessionManager.getInstance().token, photoInfo.type,
                RequestBody.create(MediaType.parse("image/png"), file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<String>())
                .subscribe({ ktpPhotoView.setImageBitmap(BitmapFactory.decodeFile(file.path)) },
                        { e -> Log.w("IdentifyFragment", "upload failed", e) })
    }
}
