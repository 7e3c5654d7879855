package com.garmevex.dictate

import android.content.Context

/**
 * Reaches the application, which holds the app component, from any context of the app.
 */
object AppComponentProvider {

    @JvmStatic
    fun get(context: Context): TproApplication = context.applicationContext as TproApplication

    @JvmStatic
    fun application(context: Context): TproApplication = get(context)

    @JvmStatic
    fun from(context: Context): TproApplication = get(context)

    @JvmStatic
    fun getComponent(context: Context): TproApplication = get(context)
}
