/*
 * Implements ASRSettings over an optional storage object: getASRCluster reads the cluster string
 * from it and updateSettings writes into it. updateSettings uses the data it is given or, when
 * given null, may obtain data through aip. It then copies the KEY entry from the app settings into
 * storage, applies the storage and passes the token to aA.
 */
package com.bytedance.ttgame.module.asr.settings

import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson

import g.main.ahe
import g.main.ahr
import g.main.aig
import g.main.aik
import g.main.ain
import g.main.aip
import g.main.air

import java.util.concurrent.ConcurrentHashMap

class `ASRSettings$$Impl`(private var mStorage: ahr?) : ASRSettings {
    private val mStickySettings = ConcurrentHashMap<String, Any?>()
    private val mTransientSettings = ConcurrentHashMap<String, Any?>()
    private val mCachedSettings = ConcurrentHashMap<String, Any?>()

    private var iEnsure: IEnsure? = null

    private var mExposedManager: aig? = null

    private val mInstanceCreator = object : ain() {
        override fun <T : Any?> create(c: Class<T>?): T? {
            return null
        }
    }

    companion object {
        private const val VERSION = -734164113
        private val GSON = Gson()
    }

    init {
        mExposedManager =
            aig.bH(aik.getContext())
        iEnsure = ahe.getService(IEnsure::class.java)
    }

    /**
     * Returns "" both without storage and without a stored KEY, so a missing value and an empty
     * one look the same.
     */
    override fun getASRCluster(): String {
        return mStorage?.let {
            if (it.contains(ASRSettings.KEY)) {
                it.getString(ASRSettings.KEY)
            } else {
                ""
            }
        } ?: ""
    }

    fun updateSettings(data: SettingsData?) {
        val tokenStore = air.bJ(aik.getContext())

        var settingsData = data
        // With null data, data is obtained only when the number hi returns for the class key
        // differs from VERSION (VERSION is first passed to p) or aB answers true; otherwise
        // nothing is written.
        if (settingsData == null) {
            // Settings version changed: reload the stored settings
            if (VERSION != tokenStore.hi("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings")) {
                tokenStore.p("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", VERSION)
                settingsData = aip.bI(aik.getContext())
                    .hf("asr_cluster")
            } else if (tokenStore.aB("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", "asr_cluster")) {
                settingsData = aip.bI(aik.getContext())
                    .hf("asr_cluster")
            }
        }

        val storage = this.mStorage
        // Without storage even the token is not passed on.
        if (settingsData != null && storage != null) {
            val appSettings = settingsData.appSettings
            if (appSettings != null) run {
                // Only a present KEY is copied, so an update lacking it keeps the stored cluster.
                if (appSettings.has(ASRSettings.KEY)) {
                    storage.putString(ASRSettings.KEY, appSettings.optString(ASRSettings.KEY))
                }

            }
            // Runs even when appSettings is null or lacks KEY, and the token is passed on
            // afterwards in those cases too.
            storage.apply()
            tokenStore.aA("Gsdk_asr_com.bytedance.ttgame.module.asr.ASRSettings", settingsData.token)
        }
    }
}
