/*
 * Model for the Wi-Fi choose screen that requests configuration tokens, either generally or by
 * product id, and the URL of the explanation text. Each request passes optional lambdas into a
 * callback object handed to the relation kit or the device core kit.
 */
package com.tuya.smart.activator.ui.body.ui.contract.model

import com.tuya.smart.activator.core.api.TyActivatorDeviceCoreKit
import com.tuya.smart.activator.relation.api.TyActivatorRelationKit

/**
 * wifi配网选择界面
 */
class WifiChooseModel {
    /**
     * Unlike CommonModel, the failure handler here receives only a nullable error code and no
     * message.
     */
    fun getDevConfigToken(
        onSuccess: ((token: String) -> Unit)? = null,
        onFail: ((errorCode: String?) -> Unit)? = null,
    ) {
        TyActivatorRelationKit.getRelation().getTokenByRelation(WifiChooseDevConfigTokenCallback(onFail, onSuccess))
    }

    /**
     * 通过 PID 获取配网 token
     * @param pid
     */
    fun getDevConfigTokenByPid(
        pid:String,
        onSuccess: ((token: String) -> Unit)? = null,
        onFail: ((errorCode: String?) -> Unit)? = null,

        ) {
        TyActivatorRelationKit.getRelation().getTokenByRelation(pid,
            WifiChooseDevConfigTokenByPidCallback(onFail, onSuccess)
        )
    }

    /**
     * 获取说明文案的 url 地址
     */
    fun getExplainUrl(
        onSuccess: ((url: String?) -> Unit)? = null,
    ){
        // The URL passed to onSuccess may be null.
        TyActivatorDeviceCoreKit.getCommonServices(WifiChooseExplainUrlCallback(onSuccess))
    }
}
