package com.pelvovel.universalib

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.pelvovel.universalib.utils.update.SilentUpdate

import kotlin.properties.Delegates

abstract class OriginAppData : Application() {

    abstract fun getCurrentUserId():Int

    companion object {
        /**
         * Set in onCreate. Reading it before onCreate runs throws IllegalStateException.
         */
        var context: OriginAppData by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the logger and update setup, so code they run can already use context.
        context = this
        initLogger()
        initSileUpdate()
    }

    /**
     * 配置log
     * */
    private fun initLogger() {
        // Each log shows two method lines under the tag "pelvovel", without thread info.
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)  // (Optional) Whether to show thread info or not. Default true
            .methodCount(2)         // (Optional) How many method line to show. Default 2
            .tag("pelvovel")   // (Optional) Global tag for every log. Default PRETTY_LOGGER
            .build();

        // isLoggable returns false for every priority and tag, so this adapter prints nothing.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    /**
     * 配置静默更新
     * */
    private fun initSileUpdate() {
        SilentUpdate.init(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed right after the base context is attached, before onCreate, so classes in
        // secondary dex files can load during startup.
        MultiDex.install(this)
    }


}
