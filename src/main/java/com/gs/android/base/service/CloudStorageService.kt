package com.gs.android.base.service

import android.os.Bundle
import android.util.Base64
import com.gs.android.base.common.GSGameSdkCallbackListener
import com.gs.android.base.common.GSGameSdkError
import com.gs.android.base.model.UserModel
import com.gs.android.base.net.Host
import com.gs.android.base.net.NetworkUtil
import com.gs.android.base.net.model.BasicHttpCallback
import java.io.File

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

    fun upload(name: String?, desc: String?, timestamp: Long, filePath: String, listener: GSGameSdkCallbackListener?) {
        val file = File(filePath)
        if (!file.isFile) {
            listener?.onFailed(GSGameSdkError(-2, "archive file not found: $filePath"))
            return
        }
        val data = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        request("/archive/upload", mapOf("name" to name, "desc" to desc, "timestamp" to timestamp.toString(), "data" to data), listener)
    }

    fun fetchInfo(listener: GSGameSdkCallbackListener?) {
        request("/archive/info", emptyMap(), listener)
    }

    /**
     * Writes the archive to savePath; the bundle gives it back under "save_path".
     */
    fun download(archiveId: String?, savePath: String, listener: GSGameSdkCallbackListener?) {
        request("/archive/download", mapOf("archive_id" to archiveId), object : GSGameSdkCallbackListener {
            override fun onSuccess(extraData: Bundle) {
                try {
                    File(savePath).writeBytes(Base64.decode(extraData.getString("data"), Base64.NO_WRAP))
                } catch (e: Exception) {
                    listener?.onError(GSGameSdkError(-3, "cannot save archive: ${e.message}"))
                    return
                }
                extraData.remove("data")
                extraData.putString("save_path", savePath)
                listener?.onSuccess(extraData)
            }

            override fun onFailed(error: GSGameSdkError) {
                listener?.onFailed(error)
            }

            override fun onError(error: GSGameSdkError) {
                listener?.onError(error)
            }
        })
    }

    fun delete(archiveId: String?, listener: GSGameSdkCallbackListener?) {
        request("/archive/delete", mapOf("archive_id" to archiveId), listener)
    }

    /**
     * The server's refusals go to onFailed, no answer at all to onError.
     */
    private fun request(path: String, values: Map<String, String?>, listener: GSGameSdkCallbackListener?) {
        val params = HashMap<String, String>()
        values.forEach { (key, value) -> if (value != null) params[key] = value }
        params["access_key"] = UserModel.getInstance().user?.accessKey ?: ""
        NetworkUtil.execute(Host.accountHost, path, params, true, object : BasicHttpCallback() {
            override fun onRequestSuccess(response: Map<String, Any?>?) {
                val bundle = Bundle()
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
