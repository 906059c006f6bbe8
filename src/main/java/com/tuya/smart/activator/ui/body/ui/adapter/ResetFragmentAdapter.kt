/*
 * Page adapter that builds one ResetDeviceStepFragment for each LinkModeStepBean when the adapter
 * is created, in list order. Each fragment gets its step model, first and last flags, the shared
 * video URL and the link mode as arguments. Each fragment is stored twice: in a position-keyed map
 * that getItem reads and in the inherited mFragments list. The page count follows the models list.
 */
package com.tuya.smart.activator.ui.body.ui.adapter

import android.os.Bundle
import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.tuya.smart.activator.extra.bean.LinkModeStepBean
import com.tuya.smart.activator.ui.body.ui.fragment.ResetDeviceStepFragment
import com.tuya.smart.activator.ui.body.ui.fragment.basepage.BaseResetPageAdapter

class ResetFragmentAdapter(fragmentManager: FragmentManager, private val models: List<LinkModeStepBean>, private val url:String, private val linkMode:Int) : BaseResetPageAdapter(fragmentManager) {

    private val mFragmentMap: SparseArray<ResetDeviceStepFragment>

    init {
        mFragmentMap = SparseArray()

        var i = 0
        for (model in models) {
            val fragment = ResetDeviceStepFragment()
            val args = Bundle()
            args.putSerializable("model", model)
            // With three models, index 0 gets isFirst true and index 2 gets isLast true. A single
            // model gets both flags true.
            args.putBoolean("isFirst", i == 0)
            args.putBoolean("isLast", i == models.size - 1)
            args.putString("video_url", url)
            args.putInt("link_mode", linkMode)
            fragment.arguments = args

            mFragmentMap.put(i, fragment)
            mFragments.add(fragment)
            i++
        }
    }

    /**
     * Returns the instance built in init, so every call for a position yields the same fragment.
     */
    override fun getItem(position: Int): Fragment {
        return mFragmentMap[position]
    }

    override fun getCount(): Int {
        return models.size
    }
}
