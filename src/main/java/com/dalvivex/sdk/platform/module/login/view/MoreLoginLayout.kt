/*
 * Builds the "more login" panel: a vertical column of the given MultipleLoginLayout views on a
 * nine-patch alert background. The SimpleLayout constructor gets the layouts and a fixed height of
 * 628 design px. getContentView receives them back through its varargs. castType unpacks them into
 * a list, and createOtherLoginLayout stacks them with fixed margins.
 */
package com.dalvivex.sdk.platform.module.login.view

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.landaRen.support.utils.DrawableUtils
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.SimpleLayout
import com.dalvivex.sdk.platform.constants.Icon

class MoreLoginLayout(sdkActivity: SdkActivity,back:Boolean,multipleLoginLayouts: List<MultipleLoginLayout>) : SimpleLayout(sdkActivity,back,ScreenUtils.getDesignPx(
    sdkActivity, 628.0f),multipleLoginLayouts) {

    override fun getContentView(vararg exts: Any?): View {
        // The background is applied to the parent only when the nine-patch could be created;
        // otherwise the parent keeps its current one.
        val background = DrawableUtils.createNinePatch(context, Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png"))
        if (background != null) {
            parent.background = background
        }
        // the whole exts array is passed as the first element
        val loginLayouts = castType(MultipleLoginLayout::class.java, exts)
      return createOtherLoginLayout(loginLayouts!!)
    }

    /**
     * Returns null only when no vararg is given, which cannot happen from getContentView since it
     * passes exactly one. A first element that is not an array yields an empty list, which gives
     * an empty column.
     */
    private fun <T> castType(klazz: Class<T>, vararg  ext: Any?): List<T>? {
        if(ext.isEmpty()){
            return null
        }
        val list = ArrayList<T>()
        val result = ext[0]
        if(result is Array<*>){
            for (any in result) {
                // The cast is unchecked because T is erased. A wrong element type is not caught
                // here; it throws ClassCastException when createOtherLoginLayout iterates the list
                // as MultipleLoginLayout.
                @Suppress("UNCHECKED_CAST")
                val element:T = any as T
                list.add(element)
            }
        }
        return list
    }


    /**
     * create more login style
     */
    private fun createOtherLoginLayout(multipleLoginLayouts: List<MultipleLoginLayout>): ViewGroup {
        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        val contentLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        contentLayoutParams.topMargin = getPx(28)
        contentLayout.layoutParams = contentLayoutParams
        // Each child's existing layout params are replaced. addView throws IllegalStateException
        // if a child already has a parent, so a layout list cannot be shown twice without first
        // being detached.
        for(multipleLoginLayout in multipleLoginLayouts){
            val loginLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            loginLayoutParams.leftMargin =getPx(186)
            loginLayoutParams.topMargin = getPx(60)
            multipleLoginLayout.layoutParams=loginLayoutParams
            contentLayout.addView(multipleLoginLayout)
        }
        return contentLayout
    }

}
