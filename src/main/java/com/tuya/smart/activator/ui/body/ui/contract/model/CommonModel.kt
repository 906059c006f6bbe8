/*
 * Model that asks the relation kit for a device configuration token, either generally or for a
 * given product id. It wraps the optional success and failure lambdas in a callback object, and
 * its onDestroy has no state to release.
 */
package com.tuya.smart.activator.ui.body.ui.contract.model

import android.content.Context

import com.tuya.smart.activator.relation.api.TyActivatorRelationKit
import com.tuya.smart.android.mvp.model.BaseModel

class CommonModel: BaseModel {

    constructor(ctx: Context): super(ctx)

    override fun onDestroy() {
    }


    /**
     * 获取配网 token
     */
    fun getDevConfigToken(
        onSuccess: ((token: String) -> Unit)? = null,
        onFail: ((errorCode: String, errorMsg: String) -> Unit)? = null,
    ) {
        // The callback takes the failure handler first, then the success handler. Both handlers
        // default to null, so a caller may supply neither.
        TyActivatorRelationKit.getRelation()
            .getTokenByRelation(
                DevConfigTokenCallback(onFail, onSuccess)
            )
    }

    /**
     * 通过 PID 获取配网 token
     * @param pid
     */
    fun getDevConfigTokenByPid(pid:String,
         onSuccess: ((token: String) -> Unit)? = null,
         onFail: ((errorCode: String, errorMsg: String) -> Unit)? = null,
    ) {
        TyActivatorRelationKit.getRelation()
            .getTokenByRelation(
                pid,
                DevConfigTokenByPidCallback(onFail, onSuccess)
            )
    }
}
