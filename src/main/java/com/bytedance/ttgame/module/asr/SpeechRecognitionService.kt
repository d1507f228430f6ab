/*
 * Runs speech recognition with voice upload. init checks the system version, sets up the settings
 * manager, attaches the recognizer callbacks and asks for audio permissions. Once permissions are
 * granted, prepare sets up voice storage and registers a settings listener. That listener reads
 * the cluster and starts the recognizer, whose init-finish callback sets initSuccess. Recording
 * calls do nothing until then. The RTC microphone is muted while recording and turned back on by
 * stop, cancel and unInit. Each recognition result is uploaded through the voice message service
 * and then reported to the caller's listener.
 */
package com.bytedance.ttgame.module.asr

import android.content.Context
import android.os.Build

import com.bytedance.news.common.settings.IndividualManager
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.module.asr.api.ASRInitConfig
import com.bytedance.ttgame.module.asr.api.ASRResult
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService
import com.bytedance.ttgame.module.asr.entity.RecognitionResult
import com.bytedance.ttgame.module.rtc.api.IRtcService
import com.bytedance.ttgame.module.voice.VoiceMessageService
import com.bytedance.ttgame.module.voice.api.IUploadVoiceListener
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig
import com.google.gson.Gson

import app.main.SettingsUpdateListener
import app.optional.voice.SpeechRecognizer
import app.optional.voice.AudioOccupancyChecker

import java.util.concurrent.TimeUnit

import org.json.JSONException

import timber.log.Timber

class SpeechRecognitionService : ISpeechRecognitionService {

    companion object {
        const val TAG = "SpeechRecognitionService"
        const val SETTINGS_ID = "gsdk_asr_cluster"

        private const val DIR_NAME = "ASR"
    }

    /**
     * Set by the recognizer's init-finish handler and cleared by unInit. Until it is true, record
     * and unInit calls report -10002 and do nothing.
     */
    private var initSuccess = false
    /**
     * Set by prepare before the settings listener is registered, because that listener passes it
     * to the recognizer. It is empty when no external files directory exists.
     */
    private var savePath: String? = null
    /**
     * Every error and result in this class is reported through this listener taken from the init
     * config. If none was given, the reports are dropped.
     */
    private var mListener: ISpeechRecognitionListener? = null
    /**
     * Created only in prepare, after permissions are granted. Until then, playVoice, stopVoice and
     * uploads have no effect.
     */
    private var voiceMessageService: VoiceMessageService? = null

    private val mGson = Gson()

    private var mContext: Context? = null

    override fun init(initConfig: ASRInitConfig) {
        val context = initConfig.activity
        mContext = context
        mListener = initConfig.initListener
        //判断SDK版本是否高于5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // -10001 is used for both an unsupported system version and refused permissions.
            mListener?.initFiled(-10001, "Current system version is not supported")
            return
        }
        //初始化配置信息
        initSettings(context)
        //扩展被调方法
        extendHandler()
        val permissionArray = arrayOf("android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE")
        //申请动态权限
        VoicePermissionUtil.requestPermissions(context, permissionArray) { isSuccess, permissions ->
            if (isSuccess) {
                // Engine setup continues only from here. initSuccess stays false until the
                // recognizer reports that init has finished, after the settings arrive.
                prepare(initConfig)
            } else {
                mListener?.initFiled(-10001, "doesn't grant %s permission".format(permissions))
            }
        }
    }

    /**
     * The checks run in order: -10002 if not initialised, then -10003 if audio is busy. The RTC
     * microphone is muted only after both pass, so a rejected call leaves RTC as it was.
     */
    override fun startRecord() {
        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }
        //占用判断
        if (!AudioOccupancyChecker.isAudioFree()) {
            mListener?.engineError(-10003, "Audio be occupy")
            return
        }

        // 关闭rtc的mic
        ServiceManager.get().getService(IRtcService::class.java).disableMicrophone(true)

        //开始录音
        SpeechRecognizer.getInstance().startRecord()
    }

    /**
     * The recognition result comes back later through resultHandler, which leads to uploadVoice.
     */
    override fun stopRecord() {
        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }
        // 打开rtc的mic
        ServiceManager.get().getService(IRtcService::class.java).disableMicrophone(false)
        //停止录音并发送
        SpeechRecognizer.getInstance().stopRecord()
    }

    override fun cancelRecord() {
        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }
        // 打开rtc的mic
        ServiceManager.get().getService(IRtcService::class.java).disableMicrophone(false)
        //取消录制
        SpeechRecognizer.getInstance().cancelRecord()
    }

    /**
     * Only the recognizer is released and initSuccess cleared. The voice service is kept, so
     * playback still works, but recording needs init to run again.
     */
    override fun unInit() {
        if (!initSuccess) {
            mListener?.engineError(-10002, "Uninitialized Engine")
            return
        }
        // 打开rtc的mic
        ServiceManager.get().getService(IRtcService::class.java).disableMicrophone(false)
        //释放录音机
        SpeechRecognizer.getInstance().release()
        initSuccess = false
        //注销配置监听
        IndividualManager.obtainManager(SETTINGS_ID).unregisterListener(mSettingsUpdateListener)
    }

    override fun playVoice(voiceIds: List<String>) {
        voiceMessageService?.play(voiceIds)
    }

    override fun stopVoice() {
        voiceMessageService?.stop()
    }

    /**
     * Runs before permissions are requested, so both callbacks are in place before the settings
     * listener can start the recognizer.
     */
    private fun extendHandler() {
        //注册初始化完成结果
        SpeechRecognizer.getInstance().initFinishHandler = { initSuccess = it }

        //注册识别结果
        SpeechRecognizer.getInstance().resultHandler = { audioTime, result -> uploadVoice(audioTime, result) }
    }

    /**
     * The order matters: savePath and the voice service must exist before the listener is
     * registered and an update is asked for. Stored voice files expire after 5 minutes.
     */
    private fun prepare(initConfig: ASRInitConfig) {
        savePath = getSavePath(initConfig.activity)
        val config = VoiceMessageConfig.Builder()
            .setVoiceStorePath(savePath)
            .setExpireTime(5, TimeUnit.MINUTES)
            .setPlayMode(initConfig.playMode)
            .setPlayVoiceListener(initConfig.playVoiceListener)
            .build()
        voiceMessageService = VoiceMessageService()
        voiceMessageService?.initWithConfig(initConfig.activity, config)
        IndividualManager.obtainManager(SETTINGS_ID).registerListener(mSettingsUpdateListener, true)
        IndividualManager.obtainManager(SETTINGS_ID).updateSettings(true)
    }

    /**
     * If reading the cluster throws JSONException, the failure is logged and reported as -10009,
     * and the recognizer is not started.
     */
    private val mSettingsUpdateListener = SettingsUpdateListener { data ->
        try {
            // 获取配置中的cluster字段
            val cluster = data.appSettings.getString("gsdk_asr_cluster")
            //初始化语音识别引擎
            SpeechRecognizer.getInstance().init(savePath!!, cluster, mListener)
        } catch (e: JSONException) {
            Timber.tag(TAG).d(e)
            mListener?.initFiled(-10009, "Init Engine Failed,Get Settings Config Failed")
        }
    }

    // initSettings
    private fun initSettings(context: Context) {
        // Must run before prepare, which uses the same manager for its listener and update.
        IndividualManager.obtainManager(SETTINGS_ID).init(SettingsLazyConfig(context))
    }

    /**
     * A null result is reported as -10004 with no upload. For reqid "abc", the voice key is
     * "rec_abc". The text is the first entry's text, or empty when there are no entries.
     */
    private fun uploadVoice(audioTime: Long, result: RecognitionResult?){
        if (result == null) {
            mListener?.finalResultFailed(null, -10004, "Recognition result failed, reason is jsonFormatException")
            return
        }
        val voiceKey = "rec_" + result.reqid
        val text = if (result.result.isEmpty()) "" else result.result[0].text
        voiceMessageService?.uploadVoice(voiceKey, object : IUploadVoiceListener {
            override fun onError(code: Int, msg: String) {
                // On upload failure the listener still gets the recognized text and the full
                // result JSON, but no voice id and a duration of 0.
                val asrResult = ASRResult(text, null, 0, mGson.toJson(result))
                mListener?.finalResultFailed(asrResult, code, msg)
            }

            override fun onUploadSuccess(voiceId: String) {
                // audioTime is written into the result before it is turned into JSON, so the
                // success payload includes it.
                result.voiceTime= audioTime
                mListener?.finalResultSuccess(ASRResult(text, voiceId, audioTime, mGson.toJson(result)))
            }
        })
    }

    /**
     * Returns an empty string when the external files directory is unavailable. A mkdir failure is
     * only logged, and the path is returned anyway.
     */
    private fun getSavePath(ctx: Context): String {
        val dir = ctx.getExternalFilesDir(DIR_NAME)
            ?: return ""
        if (!dir.exists()) {
            try {
                dir.mkdir()
            } catch (e1: Exception) {
                Timber.tag(TAG).e(e1.toString())
            }
        }
        return dir.absolutePath
    }
}
