/*
 * Drives a panorama job from a camera: it queries a device album over P2P, downloads an album file
 * into a per-device folder, and later uploads a file with an HTTP PUT and then registers it with
 * the backend. Each stage hands its result to a callback object that receives this manager and the
 * caller's success and failure lambdas, so that callback can continue the chain through the
 * internal methods. stitchState is the shared progress marker: download and upload set it when
 * they start and refuse to start once it is CANCELED, callbackFailure resets it to IDLE, and
 * cancelStitchingPanorama reads it to pick which operation to abort.
 */
package com.tuya.smart.ipc.localphotovideo.utils

import android.Manifest
import android.annotation.SuppressLint
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tuya.smart.android.network.Business
import com.tuya.smart.android.network.TuyaSmartNetWork
import com.tuya.smart.android.network.http.BusinessResponse
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack
import com.tuya.smart.camera.middleware.p2p.ITuyaSmartCameraP2P
import com.tuya.smart.camera.stitch.TYIPCStitchManager
import com.tuya.smart.camera.utils.ActivityUtils
import com.tuya.smart.camera.utils.IPCCameraUtils
import com.tuya.smart.camera.utils.L
import com.tuya.smart.camera.utils.permission.PermissionChecker
import com.tuya.smart.ipc.camera.ui.R
import com.tuya.smart.ipc.localphotovideo.bean.DownloadAlbumFiledBean2
import com.tuya.smart.ipc.localphotovideo.bean.LocalAlbumBean
import com.tuya.smart.ipc.localphotovideo.bean.UploadUrlGetBean
import com.tuya.smart.ipc.localphotovideo.business.PanoramaUploadBusiness
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class DeviceAlbumManager(val mDevId: String, val mP2PCamera: ITuyaSmartCameraP2P<*>) {

    companion object {
        /**
         * The same album name is used for the index query and for the download, so both address
         * one album on the device.
         */
        private const val ALBUM_NAME = "ipc_panorama_tmp"
        const val TAG = "DeviceAlbumManager"
    }

    /**
     * Computed once from the device id; it is both the download target root and the base that
     * isInsideOriginPath checks against.
     */
    private val originPath: String = IPCCameraUtils.drivingRecorderOriginPath(mDevId)

    /**
     * Internal so the stage callbacks can read and advance it.
     */
    internal var stitchState = StitchState.IDLE

    @SuppressLint("TuyaCheckDestroy")
    private var uploadBusiness: PanoramaUploadBusiness? = PanoramaUploadBusiness()

    fun startStitchingPanorama(success: (filePath: String) -> Unit, failure: (errMsg: String, errCode: String) -> Unit) {
        L.i(TAG, "startStitchingPanorama start")

        // If permission is not already granted, the job fails at once without touching the device;
        // "0" is the error code used for every locally detected failure.
        if(!PermissionChecker.requestPermission(ActivityUtils.getTopActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 10, R.string.pps_open_storage)) {
            callbackFailure(failure, "No external storage permission", 0.toString())
            return
        }

        // The index result goes to QueryAlbumFileIndexCallback, which gets this manager and both
        // lambdas.
        mP2PCamera.queryAlbumFileIndex(
            ALBUM_NAME,
            QueryAlbumFileIndexCallback(this, success, failure))
    }

    fun cancelStitchingPanorama(success: () -> Unit, failure: (errMsg: String) -> Unit) {
        L.i(TAG, "cancelStitchingPanorama start:$stitchState")
        // The old state is captured before CANCELED is written. The switch still sees what was
        // running, and any stage that starts later sees CANCELED and fails instead.
        val lastState = stitchState
        stitchState = StitchState.CANCELED
        when (lastState) {
            StitchState.DOWNLOADING -> {
                // Only this branch reports its outcome asynchronously, through the device
                // callback; the stitch and upload branches report success right away.
                mP2PCamera.cancelDownloadAlbumFile(CancelDownloadCallback(success, failure))
            }
            StitchState.STITCHING -> {
                TYIPCStitchManager.cancelStitchPanorama(CancelStitchPanoramaCallback)
                success.invoke()
                L.i(TAG, "cancelStitchingPanorama cancel stitch success")
            }
            StitchState.UPLOADING -> {
                uploadBusiness?.cancelAll()
                success.invoke()
                L.i(TAG, "cancelStitchingPanorama cancel upload success")
            }
            else -> {
                // Reached when nothing was running (IDLE) or a cancel already happened; the state
                // still stays CANCELED.
                failure.invoke("CancelStitchingPanorama fail, last stitch state is $lastState")
                L.e(TAG, "CancelStitchingPanorama fail, last stitch state is $lastState")
            }
        }
    }

    /**
     * Single exit for failures; the state goes back to IDLE after the caller is notified, so a new
     * job can start.
     */
    internal fun callbackFailure(failure: (errMsg: String, errCode: String) -> Unit, errMsg: String, errCode: String) {
        L.e(TAG, "callbackFailure errMsg: $errMsg, errCode: $errCode")
        failure.invoke(errMsg, errCode)
        stitchState = StitchState.IDLE
    }

    internal fun downloadImgFromDevice(bean: LocalAlbumBean, function: (filePath: String) -> Unit, failure: (errMsg: String, errCode: String) -> Unit) {
        L.i(TAG,"downloadImgFromDevice start")
        if(stitchState == StitchState.CANCELED) {
            callbackFailure(failure, "Panorama stitching request cancelled", 0.toString())
            return
        }

        stitchState = StitchState.DOWNLOADING

        // Entries of other types are written directly into originPath.
        var savedPath = originPath

        // Type 3 entries are saved into their own sub directory named after the file
        if(bean.type == 3) {
            savedPath = originPath + bean.filename
            // Rejects file names that would resolve outside originPath, such as ones containing
            // "../".
            if(!isInsideOriginPath(savedPath)) {
                callbackFailure(failure, "Invalid album file name", 0.toString())
                return
            }
            val aFile = File(savedPath)
            if(!aFile.exists()) {
                aFile.mkdirs()
            }
        }
        val list = ArrayList<String>().apply {
            add(bean.filename)
        }
        val downloadFiledBean = DownloadAlbumFiledBean2(list)
        val downloadAlbumFiledBeanJson = JSON.toJSONString(downloadFiledBean)
        // The start callback only logs on success. Completion is reported through
        // DownloadImgFromDeviceResultCallback, which is given savedPath and the success lambda.
        mP2PCamera.startDownloadAlbumFile(
            ALBUM_NAME,
            savedPath,
            downloadAlbumFiledBeanJson,
            false,
            object : OperationDelegateCallBack {
                override fun onSuccess(sessionId: Int, requestId: Int, data: String?) {
                    L.i(TAG,"StartDownloadAlbumFile start")
                }
                override fun onFailure(sessionId: Int, requestId: Int, errCode: Int) {
                    callbackFailure(failure, "StartDownloadAlbumFile fail", errCode.toString())
                }
            },
            null,
            DownloadImgFromDeviceCallback(),
            DownloadImgFromDeviceResultCallback(this, bean, failure, savedPath, function))
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator stops a sibling from
     * matching. With base "/a/b", "/a/b/c" passes, "/a/bc" fails, and "/a/b" itself fails because
     * it lacks the trailing separator. Any IOException counts as outside.
     */
    private fun isInsideOriginPath(path: String): Boolean {
        return try {
            val basePath = File(originPath).canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            File(path).canonicalPath.startsWith(prefix)
        } catch (e: IOException) {
            false
        }
    }

    internal fun upload(file: File, success: (filePath: String) -> Unit, failure: (errMsg: String, errCode: String) -> Unit) {
        if(stitchState == StitchState.CANCELED) {
            callbackFailure(failure, "Panorama stitching request cancelled", 0.toString())
            return
        }

        L.i(TAG, "upload, file:${file.absolutePath}")
        stitchState = StitchState.UPLOADING

        // The URL response goes to UploadUrlCallback, which is handed this manager, the file and
        // both lambdas.
        uploadBusiness?.getPanoramaUploadUrl(mDevId, UploadUrlCallback(this, file, success, failure))
    }

    private fun uploadPanoramaInfo(srcFile: File, bean: UploadUrlGetBean, success: (filePath: String) -> Unit, failure: (errMsg: String, errCode: String) -> Unit) {
        L.i(TAG,"uploadPanoramaInfo start")
        // The upload's localKey is sent as "key", and the object key is sent as "path".
        var dataMap = mapOf(
            "devId" to mDevId,
            "key" to bean.localKey,
            "bucket" to bean.bucket,
            "path" to bean.key
        )
        uploadBusiness?.uploadPanoramaInfo(dataMap, object : Business.ResultListener<Boolean>() {
            override fun onSuccess(response: BusinessResponse?, id: Boolean?, message: String?) {
                L.i(TAG, "UploadPanoramaInfo success, id:$id")
                success.invoke(srcFile.absolutePath)

                L.i(TAG,"startStitchingPanorama end")
            }

            override fun onFailure(response: BusinessResponse?, id: Boolean?, message: String?) {
                // A null response makes the error code the string "null".
                callbackFailure(failure, "UploadPanoramaInfo fail, ${response?.errorMsg}", response?.errorCode.toString())
            }
        })
    }

    internal fun fileUpload(srcFile: File, urlGetBean: UploadUrlGetBean, success: (filePath: String) -> Unit, failure: (errMsg: String, errCode: String) -> Unit) {
        if(TextUtils.isEmpty(urlGetBean.url)) {
            callbackFailure(failure, "FileUpload url is empty", 0.toString())
            return
        }

        L.i(TAG,"FileUpload start")

        // A missing Content-Type header becomes the string "null", which MediaType.parse cannot
        // parse. It then returns null, and the body is sent without a media type.
        val mediaType = MediaType.parse(urlGetBean.headers["Content-Type"].toString())
        val requestBuilder = Request.Builder().url(urlGetBean.url).put(RequestBody.create(mediaType, srcFile))
        // Every header from the URL response is copied onto the PUT unchanged.
        urlGetBean.headers.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }
        val request = requestBuilder.build()
        val uploadCall = TuyaSmartNetWork.getOkHttpClient().newCall(request)
        // The call is registered so that uploadBusiness.cancelAll, used by a cancel during
        // UPLOADING, can reach it. Both callbacks clear it once the call finishes.
        uploadBusiness?.setUploadCall(uploadCall)
        uploadCall.enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callbackFailure(failure, "FileUpload fail, ${e.message}", 0.toString())

                    uploadBusiness?.setUploadCall(null)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The response is closed before it is checked; isSuccessful and code come from
                    // the status line, so they remain readable.
                    response.close()
                    if (!response.isSuccessful) {
                        callbackFailure(failure, "FileUpload fail, ${response.code()}", response.code().toString())
                    } else {
                        L.i(TAG, "FileUpload success, url:${urlGetBean.url}, key:${urlGetBean.localKey}")
                        // The backend is told about the file only after a 2xx PUT; the final
                        // success lambda fires from uploadPanoramaInfo.
                        uploadPanoramaInfo(srcFile, urlGetBean, success, failure)
                    }

                    uploadBusiness?.setUploadCall(null)
                }
            }
        )
    }
}
