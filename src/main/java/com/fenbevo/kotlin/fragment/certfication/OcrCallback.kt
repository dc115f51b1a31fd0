/*
 * Receives the picture-quality SDK's check results for the captured KTP image. Each per-image
 * result is only logged as JSON; the batch outcome decides what follows. On success it posts on
 * RxBus a PhotoInfo pointing at ocr.png in the activity cache directory. On failure it shows a
 * toast on the UI thread.
 */
package com.fenbevo.kotlin.fragment.certfication

import ai.advance.pqlib.callback.FaceCheckListener
import ai.advance.pqlib.entity.CheckResult
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.widget.Toast
import com.fenbevo.indo.java.bean.PhotoInfo
import com.fenbevo.indo.java.common.network.FileUploadType
import com.fenbevo.indo.java.widget.toast.ToastUtils
import com.fbilqwih.ukahipfq.R
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus

class OcrCallback(private val activity: FragmentActivity) : FaceCheckListener {

    override fun onResult(resultEntity: CheckResult) {
        Log.i(
                AdvanceIdentityFragment::class.java.simpleName,
                "result: " + Gson().toJson(resultEntity)
        )
    }

    override fun onBatchComplete(success: Boolean) {
        if (success) {
            RxBus.get().post(PhotoInfo().also {
                it.type = FileUploadType.KTP_PHOTO.name
                it.url = "${activity.cacheDir.absolutePath}/ocr.png"
                // This is true here, because type was set to KTP_PHOTO on the line above.
                it.isKTP = it.type == FileUploadType.KTP_PHOTO.name
            })
        }else{
            activity.runOnUiThread {
                ToastUtils.makeText(activity, R.string.ocr_check_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
