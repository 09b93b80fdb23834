/*
 * Shows a transparent-background confirm dialog with abort, proceed and an optional
 * invoke-native-pay button. onCreate sets the window animation and background, then builds the
 * views, then attaches click handlers. The callbacks are stored through chainable setters and read
 * only when a button is clicked, so they can be set any time before the click. Every button
 * dismisses the dialog, and proceed does nothing else.
 */
package com.gs.android.commonweb

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gs.android.base.featureflags.FeatureFlagsManager
import com.gs.android.base.utils.DensityUtil
import com.gs.android.base.utils.ResourceUtil

/**
 * 通用确认取消Dialog
 * 展示UI
 * 无依赖相关业务逻辑
 *
 * @param context 弹窗上下文
 * @param canShow 是否展示带有叫起相关按钮弹窗
 */
class CommonConfirmCancelDialog(context: Context, val canShow: Boolean) : Dialog(context) {
    var mContext: Context? = context
    var mPayAbortView: TextView? = null
    var mPayProceedView: TextView? = null
    var mInvokeNativePyView: TextView? = null

    var abortCallBack: ((View) -> Unit)? = null
    var invokeNativePyCallBack: ((View) -> Unit)? = null

    companion object {
        /**
         * Only constructs the dialog; nothing is built until it is shown and onCreate runs.
         */
        fun create(context: Context, canShow: Boolean): CommonConfirmCancelDialog {
            return CommonConfirmCancelDialog(context, canShow)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window?.also {
            it.setWindowAnimations(
                ResourceUtil.getStyleId(
                    this.context,
                    "gs_common_abort_dialog_transparent"
                )
            )
        }
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // initView must run before initClick, because initClick attaches listeners to views that
        // initView finds; in the other order the null-safe calls would attach nothing.
        initView()
        initClick()
    }

    private fun initClick() {
        mPayAbortView?.setOnClickListener {
            // Abort runs its callback before dismissing, while invoke-native-pay dismisses first
            // and then runs its callback.
            abortCallBack?.invoke(it)
            dismiss()
        }
        mPayProceedView?.setOnClickListener {
            dismiss()
        }
        mInvokeNativePyView?.setOnClickListener {
            dismiss()
            invokeNativePyCallBack?.invoke(it)
        }
    }

    // 点击了 Abort
    fun setAbortListener(callback: ((View) -> Unit)?): CommonConfirmCancelDialog {
        // Returns this so calls can chain after create; passing null leaves abort only dismissing.
        this.abortCallBack = callback
        return this
    }

    // 点击了 Invoke Native Pay
    fun setInvokeNativePyListener(callback: ((View) -> Unit)?): CommonConfirmCancelDialog {
        this.invokeNativePyCallBack = callback
        return this
    }

    private fun initView() {

        // The width is fixed at 260dp; the height is 170dp when canShow adds the extra button and
        // 150dp otherwise, both converted to pixels.
        val lp = ViewGroup.LayoutParams(
            DensityUtil.dip2px(mContext, 260f),
            DensityUtil.dip2px(mContext, if (canShow) 170f else 150f)
        )
        setContentView(
            LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "gs_confirm_cancel_common_dialog"),
                null
            ), lp
        )
        mPayAbortView = findViewById(ResourceUtil.getId(context, "gs_id_common_abort"))
        mPayProceedView = findViewById(ResourceUtil.getId(context, "gs_id_common_proceed"))
        mInvokeNativePyView = findViewById(ResourceUtil.getId(context, "gs_id_invoke_native_py"))
        // GONE rather than INVISIBLE, so the hidden button takes no room in the shorter 150dp
        // layout.
        mInvokeNativePyView?.visibility = if (canShow) View.VISIBLE else View.GONE

        //读取配置中心颜色配置
        FeatureFlagsManager.getInstance().updateActivelyButtonStyle(mPayProceedView)
    }
}
