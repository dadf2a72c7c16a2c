package com.dalvivex.sdk.platform.module.login.view

import android.content.Context
import android.widget.LinearLayout

/** One login option of the "more login options" dialog. */
class MultipleLoginLayout(context: Context) : LinearLayout(context)
