/*
 * Binds a HeadTextBean onto the profile view found by ty_profile_view, after the base text binding
 * runs. It sets the head picture, circle shape, arrow, names and red badge.
 */
package com.tuya.smart.personal.plug

import android.text.TextUtils
import android.view.View
import com.tuya.smart.personal.R
import com.tuya.smart.uibizcomponents.profilePicture.TYProfilePictureView
import com.tuya.smart.uispec.list.plug.text.AbsTextViewHolder
import com.tuyasmart.stencil.utils.PadUtil

class HeadTextViewHolder(itemView: View) : AbsTextViewHolder<HeadTextBean>(itemView) {
  override fun update(dataBean: HeadTextBean) {
    super.update(dataBean)
    val headUrl = dataBean.headUrl
    // An empty URL falls back to the default user icon; in both cases the image is set, so a
    // recycled holder shows no earlier picture.
    if (TextUtils.isEmpty(headUrl)) {
      itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
        .mIvHeadPicture.setActualImageResource(R.drawable.personal_user_icon_default)
    } else {
      itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
        .setHeadPictureIcon(headUrl)
    }
    itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
      .setCircleHeadPicture()
    // The arrow is shown on phones and hidden on tablets.
    if (!PadUtil.isPad()) {
      itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
        .setShowArrowIcon(true)
    } else {
      itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
        .setShowArrowIcon(false)
    }

    itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
      .setNickName(dataBean.nickName ?: "")
    // The phone-number slot is filled from userName.
    itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
      .setPhoneNo(dataBean.userName ?: "")

    itemView!!.findViewById<TYProfilePictureView>(R.id.ty_profile_view)
      .shouldShowHeadPictureRedBadge(dataBean.isTemporary)

  }
}
