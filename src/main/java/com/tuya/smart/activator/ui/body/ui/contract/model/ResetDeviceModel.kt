/*
 * Model that forwards token requests to a CommonModel it owns. It chooses the product-id request
 * only in a narrow AP case and passes onDestroy on to that CommonModel.
 */
package com.tuya.smart.activator.ui.body.ui.contract.model

import android.content.Context

import com.tuya.smart.activator.guide.api.constant.ConfigModeEnum
import com.tuya.smart.activator.ui.kit.constant.ActivatorContext
import com.tuya.smart.android.mvp.model.BaseModel

class ResetDeviceModel: BaseModel {

    private val mCommonModel : CommonModel

    constructor(ctx: Context): super(ctx) {
        mCommonModel = CommonModel(ctx)
    }

    override fun onDestroy() {
        mCommonModel.onDestroy()
    }

    fun getDevConfigToken(
        onSuccess: ((token: String) -> Unit)? = null,
        onFail: ((errorCode: String, errorMsg: String) -> Unit)? = null,
    ) {
        mCommonModel.getDevConfigToken(onSuccess, onFail)
    }

    /**
     * 根据模式给到对应的接口-仅限一个模组配置
     */
    fun getDevConfigToken(
        cme: ConfigModeEnum?,
        onSuccess: ((token: String) -> Unit)? = null,
        onFail: ((errorCode: String, errorMsg: String) -> Unit)? = null,
    ) {
        val category = ActivatorContext.getTargetActivatorCategory()
        val modeNum = category?.linkModes?.size ?: 0;
        val pid = category?.pid ?: ""
        // The PID request is used only when the mode is AP, the target category has exactly one
        // link mode, and its pid is non-empty. For example, AP with two link modes, or a null
        // category (modeNum 0, pid ""), falls back to the general request.
        if (cme == ConfigModeEnum.AP && modeNum == 1 && pid.isNotEmpty()) {
            mCommonModel.getDevConfigTokenByPid(pid, onSuccess, onFail)
        } else {
           getDevConfigToken(onSuccess, onFail)
        }
    }

}
