/*
 * Holds the settings for one toolbar action: its action type, an icon resource id or a text label,
 * a text style and a click listener, with four constructors covering each combination.
 */
package com.tuya.smart.widget.common.toolbar.bean

import android.view.View

class ToolbarBean {
    var actionType: ToolbarActionType = ToolbarActionType.Icon

    /**
     * Stays null when one of the text constructors is used.
     */
    var resId: Int? = null

    /**
     * Every constructor assigns this, so reading it after construction never throws the
     * uninitialized-property error.
     */
    lateinit var clickListener: View.OnClickListener

    var text: String? = null

    var textType: TextType = TextType.Normal

    constructor(actionType: ToolbarActionType, resId: Int, textType: TextType, clickListener: View.OnClickListener) {
        this.actionType = actionType
        this.resId = resId
        this.textType = textType
        this.clickListener = clickListener
    }

    constructor(actionType: ToolbarActionType, text: String, textType: TextType, clickListener: View.OnClickListener) {
        this.actionType = actionType
        this.text = text
        this.textType = textType
        this.clickListener = clickListener
    }

    /**
     * Leaves textType at its Normal default and text null.
     */
    constructor(actionType: ToolbarActionType, resId: Int, clickListener: View.OnClickListener) {
        this.actionType = actionType
        this.resId = resId
        this.clickListener = clickListener
    }

    constructor(actionType: ToolbarActionType, text: String, clickListener: View.OnClickListener) {
        this.actionType = actionType
        this.text = text
        this.clickListener = clickListener
    }

}
