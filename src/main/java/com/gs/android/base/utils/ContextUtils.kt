package com.gs.android.base.utils

import android.app.Activity

object ContextUtils {

    /**
     * True while the activity can still show UI: not finishing and not destroyed.
     */
    fun checkActivity(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }
}
