/*
 * Displays a RecyclerView list of images loaded with Fresco from local file paths and tracks the
 * selection through each bean's isSelected flag. updateList replaces the backing list wholesale. A
 * full bind draws each row's image, highlight and scale from that flag, and tapping an image calls
 * selectItem. selectItem clears every flag, marks the tapped bean and sends "deSelected" and
 * "selected" payloads, so the payload bind animates only the two affected rows instead of
 * rebinding them.
 */
package com.tuya.smart.ipc.messagecenter.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.tuya.smart.ipc.camera.ui.R
import com.tuya.smart.ipc.messagecenter.bean.MJPEGInfoItemBean
import java.io.File

class CameraMJEPGItemAdapter(private val mContext: Context) :
    RecyclerView.Adapter<CameraMJEPGItemAdapter.ViewHolder>() {
    /**
     * Backing list owned by the adapter; callers replace its contents through updateList rather
     * than mutating it.
     */
    private val dataList = mutableListOf<MJPEGInfoItemBean>()
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Returns the live backing list itself, so later updateList calls are visible through the
     * returned reference.
     */
    fun getDataList(): List<MJPEGInfoItemBean> {
        return dataList
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Returns the first bean flagged as selected, or null when none is.
     */
    fun getSelectedItem(): MJPEGInfoItemBean? {
        return dataList.find {
            it.isSelected
        }
    }

    /**
     * Tapping an already selected item returns early, so neither the payloads nor the listener
     * fire again. A null bean only clears the current selection and notifies no listener. Both
     * notifications address rows by the bean's index field, so that index must equal the bean's
     * position in dataList. Example: with item 2 selected, selecting item 5 sends "deSelected" to
     * row 2, then "selected" to row 5.
     */
    fun selectItem(bean: MJPEGInfoItemBean?) {
        if (bean?.isSelected == true) return

        // Captured before the flags are cleared, otherwise the previously selected row could no
        // longer be found to animate back.
        val selectedIndexBean = dataList.find {
            it.isSelected
        }
        dataList.forEach {
            it.isSelected = false
        }
        selectedIndexBean?.let {
            this.notifyItemChanged(it.index, "deSelected")
        }
        bean?.let {
            it.isSelected = true
            this.notifyItemChanged(it.index, "selected")
            onItemClickListener?.onClick(it)
        }

    }


    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * A null list is ignored and keeps the current items; a non-null one, even empty, replaces
     * them and triggers a full rebind.
     */
    fun updateList(items: List<MJPEGInfoItemBean>?) {
        if (items != null) {
            dataList.clear()
            dataList.addAll(items)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.camera_mjepg_item_view,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList.get(position)
        holder.setData(item)
        // The listener is reattached on every full bind so it captures the bean currently shown in
        // this recycled row.
        holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_item_image).setOnClickListener() {
            selectItem(item)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload, the base class falls through to the two-argument bind, which redraws
        // the row fully.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only the last (newest) payload is read, and it must be one of the two strings sent by
        // selectItem; any other payload is ignored and leaves the view unchanged.
        when (payloads.last()) {
            "selected" -> {
                // Pivot at the bottom centre, so the card grows upward and sideways from its base:
                // a 100 by 80 card scales around (50, 80).
                holder.itemView.findViewById<CardView>(R.id.cl_content).pivotY =
                    holder.itemView.findViewById<CardView>(R.id.cl_content).height.toFloat()
                holder.itemView.findViewById<CardView>(R.id.cl_content).pivotX =
                    holder.itemView.findViewById<CardView>(R.id.cl_content).width.toFloat() / 2
                // 1.14 matches the static selected scale set in setData, so an animated row and a
                // freshly bound row look the same.
                holder.itemView.findViewById<CardView>(R.id.cl_content).animate().setDuration(200)
                    .scaleY(1.14F)
                    .scaleX(1.14F)
                    .start()
                holder.itemView.findViewById<View>(R.id.view_selected).animate()
                    .setDuration(200)
                    .alpha(1f)
                    .start()
            }

            "deSelected" -> {
                holder.itemView.findViewById<CardView>(R.id.cl_content).pivotY =
                    holder.itemView.findViewById<CardView>(R.id.cl_content).height.toFloat()
                holder.itemView.findViewById<CardView>(R.id.cl_content).pivotX =
                    holder.itemView.findViewById<CardView>(R.id.cl_content).width.toFloat() / 2
                holder.itemView.findViewById<CardView>(R.id.cl_content).animate().setDuration(200)
                    .scaleY(1F)
                    .scaleX(1F)
                holder.itemView.findViewById<View>(R.id.view_selected).animate()
                    .setDuration(200)
                    .alpha(0f)
                    .start()
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Applies the final visual state without animation and is used for every full bind, such
         * as after updateList or when a row is recycled.
         */
        fun setData(bean: MJPEGInfoItemBean) {
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.fromFile(File(bean.filePath)))
                .build()
            itemView.findViewById<SimpleDraweeView>(R.id.iv_item_image).controller =
                controller
            (itemView.findViewById<SimpleDraweeView>(R.id.iv_item_image)
                .hierarchy as GenericDraweeHierarchy).actualImageScaleType =
                ScalingUtils.ScaleType.FIT_CENTER
            itemView.findViewById<View>(R.id.view_selected).alpha = if (bean.isSelected) {
                1f
            } else {
                0f
            }

            // Uses the same bottom-centre pivot as the payload animations.
            itemView.findViewById<CardView>(R.id.cl_content).pivotY =
                itemView.findViewById<CardView>(R.id.cl_content).height.toFloat()
            itemView.findViewById<CardView>(R.id.cl_content).pivotX =
                itemView.findViewById<CardView>(R.id.cl_content).width.toFloat() / 2
            itemView.findViewById<CardView>(R.id.cl_content).scaleX =
                if (bean.isSelected) 1.14F else 1F
            itemView.findViewById<CardView>(R.id.cl_content).scaleY =
                if (bean.isSelected) 1.14F else 1F

        }
    }

    /**
     * Callback fired by selectItem with the newly selected bean.
     */
    interface OnItemClickListener {
        fun onClick(item: MJPEGInfoItemBean)
    }
}
