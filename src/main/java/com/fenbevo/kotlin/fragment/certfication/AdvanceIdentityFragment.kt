/*
 * Drives the KTP photo step: a confirm dialog leads to an OCR capture activity, whose output is
 * quality-checked and passed back as an RxBus event. takePhotoKTP tries the DisplayBean cached
 * under acache_display_bean first and falls back to requestDisplayBean, which caches the fetched
 * bean and then starts capture. startOcrCapture launches only once initPictureQualitySdk has
 * decoded and decrypted the bean's two keys and initialised the picture-quality SDK. A capture
 * that returns RESULT_OK for request code 256 sends the cached bitmaps to a batch check reported
 * to OcrCallback. Camera and storage permissions are requested on every onStart.
 */
package com.fenbevo.kotlin.fragment.certfication

import ai.advance.pq.activity.BackupOCRActivity
import ai.advance.pq.capture.BitmapCache
import ai.advance.pqlib.GuardianPictureQualitySDK
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.fenbevo.indo.java.bean.PhotoInfo
import com.fenbevo.indo.java.cache.CacheStore
import com.fenbevo.indo.java.common.network.ApiClient
import com.fenbevo.indo.java.widget.dialog.ConfirmDialogs
import com.fenbevo.indo.java.widget.toast.ToastUtils
import com.fenbevo.kotlin.data.DisplayBean
import com.fenbevo.kotlin.face.KeyCodec
import com.fenbevo.kotlin.face.ThreeDes
import com.fbilqwih.ukahipfq.R
import com.hwangjr.rxbus.annotation.Subscribe
import com.tbruyelle.rxpermissions.RxPermissions
import org.jetbrains.anko.sdk25.coroutines.onClick
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AdvanceIdentityFragment : IdentifyFragment() {

    private val viewCache by lazy {
        HashMap<Any, Any>()
    }

    @Subscribe
    override fun onPhotoTaken(photoInfo: PhotoInfo) {
        super.onPhotoTaken(photoInfo)
    }

    /**
     * Returns true only when both keys are non-empty, the fragment has an activity, and SDK
     * initialisation succeeds; takePhotoKTP treats false as a cue to fetch a fresh bean.
     */
    private fun startOcrCapture(bean: DisplayBean): Boolean {
        var started = false
        if (!TextUtils.isEmpty(bean.advancePictureQualityAccessKey) && !TextUtils.isEmpty(bean.advancePictureQualitySecretKey)) {
            activity?.let { ctx ->
                val application = ctx.application
                if (initPictureQualitySdk(bean, application)) {
                    // OcrCallback rebuilds this same path for the PhotoInfo it posts, so the two
                    // must stay identical.
                    val filePath = "${ctx.cacheDir.absolutePath}/ocr.png"
                    // Request code 256 is the value onActivityResult matches before running the
                    // batch check.
                    startActivityForResult(BackupOCRActivity.createIntent(ctx, filePath), 256)
                    started = true
                }
            }
        }
        return started
    }

    /**
     * Each key goes through KeyCodec decoding, then ThreeDes decryption, then UTF-8 decoding
     * before SDK init. Any exception along the way is printed and turned into false, so no capture
     * is launched.
     */
    private fun initPictureQualitySdk(bean: DisplayBean, application: Application): Boolean {
        val accessKey = bean.advancePictureQualityAccessKey
        val secretKey = bean.advancePictureQualitySecretKey
        return try {
            val accessKeyBytes = KeyCodec.instance.decode(accessKey)
            val secretKeyBytes = KeyCodec.instance.decode(secretKey)
            GuardianPictureQualitySDK.init(
                    String(ThreeDes.decrypt(accessKeyBytes), Charsets.UTF_8),
                    String(ThreeDes.decrypt(secretKeyBytes), Charsets.UTF_8), application)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The fetch runs on the IO scheduler, delivers on the main thread and is bound to the fragment
     * lifecycle, so callbacks stop once that lifecycle ends. An error only logs and toasts.
     */
    private fun requestDisplayBean() {
        ApiClient.get()
                .displayBean()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<DisplayBean>())
                .subscribe(object : Subscriber<DisplayBean>() {

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        Log.i("AdvanceIdentityFragment", "requestDisplayBean " + e.toString())
                        ToastUtils.makeText(context, R.string.request_display_bean_failed, Toast.LENGTH_SHORT).show()
                    }

                    override fun onNext(item: DisplayBean?) {
                        if (item != null) {
                            // A non-null bean is cached and used at once. The return value of
                            // startOcrCapture is not acted on here, so this path never triggers
                            // another fetch.
                            context?.let {
                                CacheStore.get(it).put("acache_display_bean", item)
                                startOcrCapture(item)
                            }
                        }
                    }
                })
    }

    /**
     * RxPermissions emits one combined granted flag for CAMERA and WRITE_EXTERNAL_STORAGE. An
     * error toasts and finishes the host activity.
     */
    private fun requestPermissions() {
        activity?.let {
            RxPermissions(it)
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(object : Subscriber<Boolean>() {
                        override fun onCompleted() {
                        }

                        override fun onError(throwable: Throwable) {
                            ToastUtils.show(R.string.permission_request_failed)
                            it.finish()
                        }

                        override fun onNext(granted: Boolean?) {
                            Log.d("permissionResult:", "" + granted!!)
                            handlePermissionResult(it, granted)
                        }
                    })
        }
    }

    /**
     * Does nothing when granted. Otherwise it shows a dialog that cannot be cancelled, so its
     * button, which finishes the activity, is the only way out.
     */
    private fun handlePermissionResult(activity: FragmentActivity, granted: Boolean) {
        if (!granted) {

            val stringBuilder = StringBuilder()
            val cameraPermission = Manifest.permission.CAMERA
            val storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE

            // The android.permission. prefix is stripped, giving CAMERA、WRITE_EXTERNAL_STORAGE,
            // which fills the need_permission format string.
            stringBuilder.append(cameraPermission.replace("android.permission.", "")).append("、").append(storagePermission.replace("android.permission.", ""))


            val format = String.format(getString(R.string.need_permission), stringBuilder.toString())
            AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title)
                    .setCancelable(false)
                    .setMessage(format)
                    .setPositiveButton(R.string.permission_dialog_ok) { dialog, _ ->
                        dialog.dismiss()
                        activity.finish()
                    }.show()
        }
    }

    /**
     * Shows the confirm dialog; its button starts the OCR capture, loading the display bean first when needed.
     */
    override fun takePhotoKTP() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_take_photo_ktp, null)
        val confirmDialog = ConfirmDialogs.create(context, view, true)
        val takePhoto = view.findViewById<View>(R.id.take_photo_ktp)

        // The dialog is dismissed before capture starts. A fetch is used when the cache holds no
        // DisplayBean, or when the cached bean cannot start capture, for example because its keys
        // are empty or fail to decrypt. Nothing happens if the fragment has lost its context.
        takePhoto.onClick {
            confirmDialog?.dismiss()
            context?.let {
                val cached = CacheStore.get(it).getObject("acache_display_bean")
                if (cached is DisplayBean) {
                    val isStarted = startOcrCapture(cached)
                    if (!isStarted) {
                        requestDisplayBean()
                    }
                } else {
                    requestDisplayBean()
                }
            }
        }
        confirmDialog.show()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onStart() {
        super.onStart()
        requestPermissions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity
        // Only request 256 with an attached activity is handled. A capture that did not return
        // RESULT_OK is ignored without feedback.
        if (requestCode == 256 && activity != null) {
            if (resultCode == Activity.RESULT_OK) {
                // The check result arrives asynchronously in OcrCallback, which keeps the activity
                // to build the image path and to show its toast.
                GuardianPictureQualitySDK.checkBatch(BitmapCache.getEntities(), OcrCallback(activity))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
