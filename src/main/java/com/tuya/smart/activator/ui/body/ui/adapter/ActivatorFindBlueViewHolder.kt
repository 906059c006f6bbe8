/*
 * Holds one scanned-device row's icon and name views and fills them from a
 * TyActivatorScanDeviceBean.
 */
package com.tuya.smart.activator.ui.body.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tuya.smart.activator.core.api.bean.TyActivatorScanDeviceBean
import com.tuya.smart.activator.ui.body.R
import com.tuya.smart.widget.TYSimpleDraweeView

class ActivatorFindBlueViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
    val imgIcon = item.findViewById<TYSimpleDraweeView>(R.id.img_icon)
    val tvName = item.findViewById<TextView>(R.id.tv_name)

    /**
     * The views are looked up once at construction, so rebinding a recycled row only overwrites
     * its name and icon.
     */
    fun binding(deviceBean: TyActivatorScanDeviceBean) {
        tvName.text = deviceBean.name
        imgIcon.setImageURI(deviceBean.icon)
    }
}
