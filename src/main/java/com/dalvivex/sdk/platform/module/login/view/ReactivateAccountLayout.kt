/*
 * Builds the content of the reactivate-account dialog: a notice text above a row with a cancel
 * button and a reactivate button that share the width equally. The buttons are created only inside
 * getContentView, so setMainStyleListener and setCancelListener have effect only after the content
 * view is built. Sizes are scaled from design pixels by this class's own getDesignPx. The one
 * exception is the cancel text size, which uses ScreenUtils.getDesignPx.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.support.utils.DrawableUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.MainStyleButton
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.constants.Icon

class ReactivateAccountLayout(context: Context) : SimpleLayout(context, OSTools.getString("reactive_account_title"),false,LinearLayout.LayoutParams.WRAP_CONTENT, false, false) {

    /**
     * Both buttons stay null until createTwoButton runs from getContentView.
     */
    var btMainStyle: MainStyleButton? = null
    var btCancel: Button? = null

    override fun getContentView(): View {
        val background = DrawableUtils.createNinePatch(
            context,
            Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
        )
        if (background != null) {
            parent.background = background;
        }
        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        val contentLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentLayoutParams.leftMargin = getDesignPx(40)
        contentLayoutParams.rightMargin = getDesignPx(40)
        contentLayoutParams.topMargin = getDesignPx(10)
        contentLayoutParams.bottomMargin = getDesignPx(40)
        contentLayout.layoutParams = contentLayoutParams
        contentLayout.addView(createReactivateTips())
        contentLayout.addView(createTwoButton())
        return contentLayout
    }

    private fun createReactivateTips(): TextView {
        val textView = TextView(context)
        textView.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        // The design size is converted to real pixels, so the text size is set in raw px rather
        // than sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDesignPx(Text.SIZE_24).toFloat())
        // Keeps the default extra spacing of 0 and sets line height to 1.5 times the font's.
        textView.setLineSpacing(0F, 1.5F)
        textView.text = OSTools.getString("reactivate_accoun_notice_os")
        textView.gravity = Gravity.START
        return textView
    }

    private fun createTwoButton(): LinearLayout {
        val linearLayout = LinearLayout(context)
        // The row is 80 design px high with a 40 design px gap above it; both buttons fill that
        // height.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDesignPx(80))
        layoutParams.topMargin = getDesignPx(40)
        linearLayout.layoutParams = layoutParams
        // The row's LinearLayout keeps the default horizontal orientation, so the cancel button,
        // added first, sits on the left.
        btCancel = createCancelButton()
        linearLayout.addView(btCancel)
        btMainStyle = createReactivateButton()
        linearLayout.addView(btMainStyle)
        return linearLayout
    }

    private fun createReactivateButton(): MainStyleButton {
        val mainStyleButton = MainStyleButton(context)
        // Width 0 with weight 1, as on the cancel button, splits the row equally. The 40 design px
        // left margin is the gap between the two buttons.
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        layoutParams.leftMargin = getDesignPx(40)
        mainStyleButton.layoutParams = layoutParams
        mainStyleButton.setText(OSTools.getString("reactivate_account"))
        return mainStyleButton
    }

    private fun createCancelButton(): Button {
        val cancelBtn = Button(context)
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        layoutParams.gravity = Gravity.CENTER
        cancelBtn.layoutParams = layoutParams
        // Uses ScreenUtils.getDesignPx instead of this class's getDesignPx, so its scaling may
        // differ from the other sizes here.
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_28).toFloat())
        cancelBtn.gravity = Gravity.CENTER
        cancelBtn.setPadding(0, 0, 0, 0)
        cancelBtn.text = OSTools.getString("cancel")
        cancelBtn.setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
        // The background selector is built from the default and pressed secondary-button
        // nine-patches.
        cancelBtn.background = DrawableUtils.newSelector(
            DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_default.png"),
            DrawableUtils.createNinePatch(context, "sdk/img/m_btn_secondary_pressed.png")
        )
        return cancelBtn
    }


    /**
     * The safe call makes this a silent no-op if getContentView has not created the button yet;
     * the same holds for setCancelListener.
     */
    fun setMainStyleListener(listener: View.OnClickListener) {
        this.btMainStyle?.setOnClickListener(listener)
    }

    fun setCancelListener(listener: View.OnClickListener) {
        this.btCancel?.setOnClickListener(listener)
    }

    /**
     * scales a value designed for a 750px short screen edge to the real display
     */
    fun getDesignPx(px: Int): Int {
        // Real metrics include system bars, so the scale follows the full physical display and is
        // queried again on each call.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        val dm = DisplayMetrics()
        defaultDisplay.getRealMetrics(dm)
        // Multiplying by 1.0f first forces float division, so small values do not truncate to 0.
        // For example, on a 1080x2340 display the shorter edge is 1080, so 40 becomes 40 / 750 *
        // 1080 = 57.6, which truncates to 57.
        return (1.0f * px / 750.0f * Math.min(dm.widthPixels, dm.heightPixels)).toInt()
    }
}
