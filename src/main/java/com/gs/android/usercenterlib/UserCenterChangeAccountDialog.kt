/*
 * Asks the user to confirm changing account, with part of the tip text coloured orange. onCreate
 * builds the views and colours the tip. It also styles the buttons from feature flags, wires all
 * three clickable views to this class and records a page-view event. Any click dismisses the
 * dialog and records a click event. Only OK then runs the listener given to
 * setChangeAccountListener.
 */
package com.gs.android.usercenterlib

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.gs.android.base.featureflags.FeatureFlagsManager
import com.gs.android.base.trackdata.OperationsTrackDataApi
import com.gs.android.base.utils.ResourceUtil
import com.gs.android.base.widget.BaseDialog

class UserCenterChangeAccountDialog(context: Context) : BaseDialog(context, ResourceUtil.getStyleId(context,"gs_style_base_customDialog")),
    View.OnClickListener {
    private var mCancel: Button? = null
    private var mOK: Button? = null

    private var mClose: ImageView? = null
    private var mTipContent: TextView? = null

    private var mListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not cancelable, so back or an outside touch does not close it; only the three views do.
        setCancelable(false)
        setContentView(ResourceUtil.getLayoutId(context,"gs_layout_change_account_tip_dialog"))
        mCancel = findViewById(ResourceUtil.getId(context,"gs_id_change_account_dialog_cancel"))
        mOK = findViewById(ResourceUtil.getId(context,"gs_id_change_account_dialog_ok"))
        mTipContent = findViewById(ResourceUtil.getId(context,"gs_id_change_account_tip_content"))
        mClose = findViewById(ResourceUtil.getId(context,"gs_id_change_account_tip_close"))

        //Content Text
        val text: String? = ResourceUtil.getString(context, "gs_string_change_account_tip")

        //需要标记为橘色字体的那一部分
        val strSpecialReminder: String? = ResourceUtil.getString(
                context,
                "gs_string_change_account_tip_special_reminder"
            )

        // Both strings must be non-empty to build the span; otherwise the tip is cleared to an
        // empty string.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(strSpecialReminder)) {
            val ss = SpannableString(text)
            //获取需要标记为橘色字体的下标索引位置
            val start: Int = text!!.indexOf(strSpecialReminder!!, 0)
            val end: Int = strSpecialReminder.length + start
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#FA9600")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mTipContent?.setText(ss)
        } else {
            mTipContent?.setText("")
        }
        FeatureFlagsManager.getInstance().updateActivelyButtonStyle(mOK)
        FeatureFlagsManager.getInstance().updateTextViewColor(mCancel)
        FeatureFlagsManager.getInstance().updateNegativeButtonStyle(mCancel)
        mCancel?.setOnClickListener(this)
        mOK?.setOnClickListener(this)
        mClose?.setOnClickListener(this)
        OperationsTrackDataApi.pageViewEvent("change_account_tip","0");
    }

    /**
     * Replaces any earlier listener and returns this so it can chain after construction.
     */
    fun setChangeAccountListener(listener: () -> Unit): UserCenterChangeAccountDialog {
        this.mListener =listener
        return this
    }

    override fun onClick(v: View?) {
        // Dismisses before branching, so the listener runs after the dialog is closed, and a view
        // matching no branch is only dismissed.
        dismiss()
        when (v) {
            mOK -> {
                OperationsTrackDataApi.clickEvent("change_account_tip","confirm");
                mListener?.invoke()
            }
            mCancel -> {
                OperationsTrackDataApi.clickEvent("change_account_tip","cancel");
            }
            mClose -> {
                OperationsTrackDataApi.clickEvent("change_account_tip","close");
            }
        }

    }


}
