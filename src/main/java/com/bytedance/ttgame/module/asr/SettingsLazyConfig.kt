/*
 * Gives the settings framework a lazily built configuration that pairs the stored context with the
 * ASR settings request service.
 */
package com.bytedance.ttgame.module.asr

import android.content.Context

import com.bytedance.news.common.settings.LazyConfig
import com.bytedance.news.common.settings.SettingsConfig
import com.bytedance.ttgame.module.asr.settings.ASRSettingsRequestServiceImpl

internal class SettingsLazyConfig(private val context: Context) : LazyConfig {

    /**
     * Builds a fresh SettingsConfig on every call, reusing the context passed to the constructor.
     */
    override fun create(): SettingsConfig {
        return SettingsConfig.Builder()
            .context(context)
            .requestService(ASRSettingsRequestServiceImpl())
            .build()
    }
}
