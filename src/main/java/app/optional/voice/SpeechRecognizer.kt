/*
 * Wraps a speech engine as one shared recognizer: init creates and configures the engine, the
 * record methods send directives to it, and release destroys it. Each outcome is reported to the
 * listener passed to init. EngineListener moves engine messages to the main thread, parses them as
 * JSON and routes them by type to the listener and resultHandler. startTime links the record calls
 * to the final result.
 */
package app.optional.voice

import android.os.Handler
import android.os.Looper

import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionListener
import com.bytedance.ttgame.module.asr.entity.RecognitionResult
import com.google.gson.Gson

import timber.log.Timber

class SpeechRecognizer private constructor(){
    companion object {
        private const val APP_ID = "YOUR_APP_ID"
        private const val SPEECH_ADDRESS = "wss://speech.example"
        private const val ASR_URI = "/api/v1/asr/ws"
        private const val SUCCESS_CODE = 0

        /**
         * The private constructor and holder object leave one instance, so engine, listener and
         * handlers are shared by every caller.
         */
        val INSTANCE = SingletonHolder.singleton

        fun getInstance() = INSTANCE
    }

    private var speechEngine: SpeechEngine? = null
    private var engineHandle: Long = -1

    /**
     * Holds the start time in ms after startRecord succeeds, then elapsed ms after stopRecord;
     * e.g. start at 5000 and stop at 7500 leaves 2500.
     */
    private var startTime: Long = 0
    private var listener: ISpeechRecognitionListener? = null
    var resultHandler: ((startTime: Long, result: RecognitionResult?) -> Unit)? = null
    /**
     * Read during init, so it must be assigned before init to hear the outcome.
     */
    var initFinishHandler: ((success: Boolean) -> Unit)? = null

    private object SingletonHolder {
        val singleton = SpeechRecognizer()
    }

    fun init(savePath: String, asrCluster: String, listener: ISpeechRecognitionListener?) {
        this.listener = listener
        speechEngine = SpeechEngine()
        engineHandle = speechEngine?.createEngine() ?: -1L
        speechEngine?.setOptionString(engineHandle, "log_level", "FATAL")
        speechEngine?.setOptionString(engineHandle, "asr_rec_path", FileUtils.getAndCreateRecordPath(savePath))

        speechEngine?.setOptionInt(engineHandle, "channel", 1)
        speechEngine?.setOptionString(engineHandle, "engine_name", "asr")
        speechEngine?.setOptionBoolean(engineHandle, "asr_auto_stop", false)
        speechEngine?.setOptionString(engineHandle, "appid", APP_ID)
        speechEngine?.setOptionString(engineHandle, "asr_address", SPEECH_ADDRESS)
        speechEngine?.setOptionString(engineHandle, "asr_uri", ASR_URI)
        speechEngine?.setOptionString(engineHandle, "asr_cluster", asrCluster)
        speechEngine?.setOptionBoolean(engineHandle, "enable_get_volume", true)
        val ret = speechEngine?.initEngine(engineHandle)
        // Any result other than 0 fails; initFinishHandler runs before the listener callback, and
        // the engine listener below is attached on both paths.
        if (ret != SUCCESS_CODE) {
            this.initFinishHandler?.invoke(false)
            this.listener?.initFiled(-10001, "Init Engine Failed")
        } else {
            this.initFinishHandler?.invoke(true)
            this.listener?.initSuccess("Init Engine Success")
        }
        speechEngine?.setListener(EngineListener())
    }

    fun startRecord() {
        // Before init or after release speechEngine is null, so ret is null, not 0, and
        // startRecordFailed reports "ASR errorCode = null"; startTime changes only on success.
        val ret = speechEngine?.sendDirective(engineHandle, 1000, "")
        if (ret != 0) {
            listener?.startRecordFailed(-10006,"ASR errorCode = $ret")
        } else {
            startTime = System.currentTimeMillis()
            listener?.startRecordSuccess()
        }
    }

    fun stopRecord() {
        // Computed before the directive is sent, so it holds elapsed time even when stopping
        // fails.
        startTime = System.currentTimeMillis() - startTime
        val ret = speechEngine?.sendDirective(engineHandle, 1100, "")
        if (ret != 0) {
            listener?.stopRecordFailed(-10007, "ASR errorCode = $ret")
        } else {
            listener?.stopRecordSuccess()
        }
    }

    fun cancelRecord() {
        val ret = speechEngine?.sendDirective(engineHandle, 1001, "")
        if (ret != 0) {
            listener?.cancelRecordFailed(-10008, "ASR errorCode = $ret")
        } else {
            listener?.cancelRecordSuccess()
        }
    }

    fun release() {
        // Sends the same directive as cancelRecord and ignores the result, then destroys the engine.
        // init() is needed again afterwards.
        speechEngine?.sendDirective(engineHandle, 1001, "");
        // The handle check makes a second release do nothing, and sendDirective is skipped then
        // because speechEngine is null.
        if (engineHandle != -1L) {
            speechEngine?.destroyEngine(engineHandle)
            engineHandle = -1
            speechEngine = null
        }
    }

    private inner class EngineListener : SpeechEngine.SpeechListener { // forwards engine messages to the main thread
        private val gson = Gson()

        private val handler = Handler(Looper.getMainLooper())

        /**
         * Work is posted to the main looper, so listener callbacks run there in arrival order.
         */
        override fun onSpeechMessage(type: Int, data: ByteArray, len: Int) {
            handler.post {
                // Type 1400 is only logged by length and becomes empty; other payloads are decoded
                // with the default charset, UTF-8 on Android.
                val message = if (1400 == type) {
                    Timber.tag("SpeechRecognitionService").i("Message type: $type data len: $len")
                    ""

                } else {
                    String(data)
                }

                // An empty payload reports 0.0; volume messages return before JSON parsing.
                if (1600 == type) {
                    // Volume level
                    listener?.volumeLevel(if (message.isEmpty()) 0.0 else message.toDouble())
                    return@post

                }

                var result: RecognitionResult?
                try {
                    // A parse exception gives a null result, so a non-JSON payload still reaches
                    // the dispatch below.
                    result = gson.fromJson(message, RecognitionResult::class.java)
                } catch (e: java.lang.Exception) {
                    result = null
                }
                // Text of the first result entry; "" when the result or its list is missing or
                // empty.
                val recognitionText: String? = if (result?.result != null) {
                    if (result.result.isNotEmpty()) {
                        result.result[0].text
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                // Only 1203 passes result to resultHandler, together with startTime; unlisted
                // types, including 1400, end here.
                when (type) {
                    1001 -> listener?.engineStart(message)
                    1002 -> listener?.engineStop(message)
                    1003 -> listener?.engineError(-10005, message)
                    1201 -> listener?.partialResult(recognitionText, message)
                    1203 -> {
                        resultHandler?.invoke(startTime, result)
                        listener?.translateResult(recognitionText)
                    }
                    else -> {}
                }
            }
        }
    }

}
