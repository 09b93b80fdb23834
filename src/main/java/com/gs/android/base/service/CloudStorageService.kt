/*
 * Wraps four archive calls to the account host and keeps two colour values. upload, fetchInfo,
 * download and delete each name a path and a map of fields, then hand both to request. request
 * drops the null fields, adds the signed-in user's access key and runs the call, and the answer
 * comes back to the listener as a Bundle of strings. mainColor and darkColor are state shared on
 * the object: anyone can read them, only resetRegisterInfo writes them, and both are 0 until it is
 * called.
 */
package com.gs.android.base.service

import android.os.Bundle
import com.gs.android.base.common.GSGameSdkCallbackListener
import com.gs.android.base.common.GSGameSdkError
import com.gs.android.base.model.UserModel
import com.gs.android.base.net.Host
import com.gs.android.base.net.NetworkUtil
import com.gs.android.base.net.model.BasicHttpCallback

/**
 * The signed-in user's cloud archives at the archive server, and the colours of the archive
 * manager page.
 */
object CloudStorageService {
    var mainColor: Int = 0
        private set
    var darkColor: Int = 0
        private set

    fun resetRegisterInfo(mainColor: Int, darkColor: Int) {
        this.mainColor = mainColor
        this.darkColor = darkColor
    }

    /**
     * saveThresholdTime goes out as its decimal text, so 3600 becomes "3600". A null parseName,
     * userId or data is left out of the request rather than sent empty.
     */
    fun upload(parseName: String?, userId: String?, saveThresholdTime: Long, data: String?, listener: GSGameSdkCallbackListener?) {
        request("/archive/upload", mapOf("parse_name" to parseName, "user_id" to userId,
                "save_threshold_time" to saveThresholdTime.toString(), "data" to data), listener)
    }

    fun fetchInfo(listener: GSGameSdkCallbackListener?) {
        // Sends no fields of its own, so the access key is the only parameter.
        request("/archive/info", emptyMap(), listener)
    }

    /**
     * The bundle gives the archive's data under "data".
     */
    fun download(parseName: String?, archiveId: String?, listener: GSGameSdkCallbackListener?) {
        request("/archive/download", mapOf("parse_name" to parseName, "archive_id" to archiveId), listener)
    }

    /**
     * Deletes the archives of that user id.
     */
    fun delete(userId: String?, listener: GSGameSdkCallbackListener?) {
        request("/archive/delete", mapOf("user_id" to userId), listener)
    }

    /**
     * The server's refusals go to onFailed, no answer at all to onError.
     */
    private fun request(path: String, values: Map<String, String?>, listener: GSGameSdkCallbackListener?) {
        val params = HashMap<String, String>()
        // Null values are skipped, so the server sees the key absent rather than empty.
        values.forEach { (key, value) -> if (value != null) params[key] = value }
        // With no signed-in user the key is sent as an empty string. It is set after the caller's
        // fields, so it would override a caller field of the same name.
        params["access_key"] = UserModel.getInstance().user?.accessKey ?: ""
        NetworkUtil.execute(Host.accountHost, path, params, true, object : BasicHttpCallback() {
            override fun onRequestSuccess(response: Map<String, Any?>?) {
                val bundle = Bundle()
                // Each value is flattened with toString, so a number 5 arrives as "5" and a nested
                // map as its text. A null response gives an empty bundle.
                response?.forEach { (key, value) -> bundle.putString(key, value?.toString()) }
                listener?.onSuccess(bundle)
            }

            override fun onRequestFailed(code: Int, message: String?, response: Map<String, Any?>?) {
                if (code == 0) {
                    listener?.onError(GSGameSdkError(code, message))
                } else {
                    listener?.onFailed(GSGameSdkError(code, message))
                }
            }
        })
    }
}
