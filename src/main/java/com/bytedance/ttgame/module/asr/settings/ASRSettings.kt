/*
 * Declares one string setting, the ASR cluster, read through getASRCluster; the annotations carry
 * KEY together with DESC and OWNER.
 */
package com.bytedance.ttgame.module.asr.settings

import com.bytedance.news.common.settings.api.annotation.ISettings

import g.main.ahu
import g.main.aic

@aic(zX = "Gsdk_asr", zY = ASRSettings.KEY)
interface ASRSettings : ISettings {

    companion object {
        const val KEY: String = "gsdk_asr_cluster"
        const val DESC: String = "AI-Lab语音转文字集群配置"
        const val OWNER: String = "jane.doe"
    }

    @ahu(zF = KEY, zG = DESC, zH = OWNER)
    fun getASRCluster(): String
}
