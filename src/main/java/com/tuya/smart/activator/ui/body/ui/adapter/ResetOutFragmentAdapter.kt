/*
 * Builds one ResetDeviceStepFragment per TyPidGuideConfigBean when the adapter is created, in list
 * order. Each guide is passed under the key out_model instead of model, and no video URL or link
 * mode is added. Each fragment goes into both the position map and the inherited mFragments list.
 */
package com.tuya.smart.activator.ui.body.ui.adapter

import android.os.Bundle
import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.tuya.smart.activator.guide.api.bean.TyPidGuideConfigBean
import com.tuya.smart.activator.ui.body.ui.fragment.ResetDeviceStepFragment
import com.tuya.smart.activator.ui.body.ui.fragment.basepage.BaseResetPageAdapter

class ResetOutFragmentAdapter(fragmentManager: FragmentManager, private val models: List<TyPidGuideConfigBean>) : BaseResetPageAdapter(fragmentManager) {

    private val mFragmentMap: SparseArray<ResetDeviceStepFragment>

    init {
        mFragmentMap = SparseArray()

        var i = 0
        for (model in models) {
            val fragment = ResetDeviceStepFragment()
            val args = Bundle()
            // The first and last flags are computed from the index as in the step adapter, so a
            // one-item list marks its only page as both first and last.
            args.putBoolean("isFirst", i == 0)
            args.putBoolean("isLast", i == models.size - 1)
            args.putSerializable("out_model", model)
            fragment.arguments = args

            mFragmentMap.put(i, fragment)
            mFragments.add(fragment)
            i++
        }
    }

    /**
     * Returns the fragment created at construction for this position rather than building a new
     * one.
     */
    override fun getItem(position: Int): Fragment {
        return mFragmentMap[position]
    }

    override fun getCount(): Int {
        return models.size
    }
}
