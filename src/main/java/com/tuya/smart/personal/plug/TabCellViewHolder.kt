/*
 * Binds each TabCellBean onto a TYPersonalInfoCard laid out in a grid whose column count follows
 * the screen width. Spacing and minimum width are read once from the personalInfo feature config,
 * with separate tablet values. The init block turns them into a column count and margins before
 * any update call.
 */
package com.tuya.smart.personal.plug

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tuya.smart.api.MicroContext
import com.tuya.smart.personal.R
import com.tuya.smart.uibizcomponents.personalinfocard.TYPersonalInfoCard
import com.tuya.smart.uibizcomponents.personalinfocard.bean.TYPersonalCardFeatureBean
import com.tuya.smart.uibizcomponents.utils.UIConfigUtil
import com.tuya.smart.uispec.list.plug.text.AbsTextViewHolder
import com.tuya.smart.utils.TyCommonUtil
import com.tuyasmart.stencil.utils.PadUtil
import kotlin.math.max

class TabCellViewHolder(itemView: View) : AbsTextViewHolder<TabCellBean>(
  itemView
) {

  private var column: Int = 1

  /**
   * The margin on each side of the item when more than one column fits.
   */
  private var perPadding: Int = 0

  init {
    column = getColumn(itemView.context)
    perPadding = getPerPadding(column)

    // Single-column items keep their margins. The cast needs the item to already carry
    // RecyclerView.LayoutParams.
    if (column > 1) {
      val marginLayoutParams: ViewGroup.MarginLayoutParams =
        itemView.layoutParams as RecyclerView.LayoutParams
      marginLayoutParams.setMargins(perPadding, perPadding, perPadding, perPadding)
    }
  }

  override fun update(dataBean: TabCellBean) {
    super.update(dataBean)
    itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)!!
      .shouldShowRedBadge(dataBean.hasNew)
    // With one column or no gap, rounding follows the cell's position: TOP rounds the first two
    // radii, BOTTOM the last two, TOP_AND_BOTTOM all of them, and any other value none.
    if (innerPadding <= 0 || column == 1) {
      when (dataBean.value) {
        TabCellPosition.TOP_AND_BOTTOM ->
          itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)
            .setCornerRadius(feature!!.cornerRadius)

        TabCellPosition.TOP ->
          itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)
            .setCornerRadii(
              floatArrayOf(
                feature!!.cornerRadius,
                feature!!.cornerRadius,
                0f,
                0f,
              ),
            )

        TabCellPosition.BOTTOM ->
          itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)
            .setCornerRadii(
              floatArrayOf(
                0f,
                0f,
                feature!!.cornerRadius,
                feature!!.cornerRadius,
              ),
            )

        else ->
          itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)
            .setCornerRadius(0f)
      }
    } else {
      // In a grid with gaps, every card gets the full radius whatever its position.
      itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)
        .setCornerRadius(feature!!.cornerRadius)
    }
    itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)!!
      .setContent(dataBean.text)
    val iconFontKey = dataBean.iconFontKey
    // When the key is null, no left icon call is made.
    if (null != iconFontKey) {
      itemView!!.findViewById<TYPersonalInfoCard>(R.id.personal_info_card)!!
        .setLeftIconFont(iconFontKey)
    }
  }

  companion object {

    /**
     * Every value below dereferences this with !!, so a null result throws while the companion
     * initialises.
     */
    val feature: TYPersonalCardFeatureBean? =
      UIConfigUtil.getFeatureBean("personalInfo", TYPersonalCardFeatureBean::class.java)

    // Number of cards that fit side by side in the screen width, at least one.
    fun getColumn(context: Context): Int {
      // Example: width 1080, outMargin 16, innerPadding 12, minWidth 300 gives (1080 - 32 + 12) /
      // 312 = 3.39, truncated to 3. A result below 1 is raised to 1.
      val width: Int = TyCommonUtil.getDisplayMetrics(context).widthPixels
      return max(
        1.0,
        ((width - outMargin * 2 + innerPadding) / (minWidth + innerPadding)).toInt().toDouble(),
      ).toInt()
    }

    // Margin on each side of a card so that neighbouring cards are innerPadding apart.
    fun getPerPadding(column: Int): Int {
      // For column > 1 this reduces to innerPadding / 2, so 12 gives 6. Column 1 computes 0f / 0,
      // which is NaN, and toInt turns it into 0.
      return (innerPadding * (column - 1) * 1f / ((column - 1) * 2)).toInt()
    }

    /**
     * Companion properties initialise in textual order, so feature is already set here.
     */
    val outMargin: Float = feature!!.getSectionSpace(MicroContext.getApplication())
    val innerPadding: Float = if (PadUtil.isPad()) {
      feature!!.getPadItemSpace(MicroContext.getApplication())
    } else {
      feature!!.getItemSpace(MicroContext.getApplication())
    }
    val minWidth: Int = if (PadUtil.isPad()) {
      feature!!.getPadMinWidth(MicroContext.getApplication())
    } else {
      feature!!.getMinWidth(MicroContext.getApplication())
    }
  }
}
