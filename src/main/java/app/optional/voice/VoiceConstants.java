/*
 * String keys and values used to configure speech engines, plus the integer status codes those
 * engines report, grouped by engine. Codes are unique only within one group: the same number
 * recurs in the asr, capt and kws groups with different meanings, so a handler must know which
 * engine sent a code before reading it. The common group uses zero for success and negative errors
 * banded by hundreds.
 */
package app.optional.voice;

public class VoiceConstants {

    // 方案
    public static final String TYPE_ASR = "asr";
    /**
     * Despite the name, this sits with the TYPE_ values and has the same lower-case form; each
     * engine name here matches the key prefix of its group below, as in capt and capt_.
     */
    public static final String CAPT_ENGINE = "capt";
    public static final String TYPE_FULLLINK = "fulllink";
    /**
     * fulllink_tts has no key group of its own; the keys below use only the fulllink_ and tts_
     * prefixes.
     */
    public static final String TYPE_FULLLINK_TTS = "fulllink_tts";
    public static final String TYPE_TTS = "tts";

    // LOG级别
    public static final String LOG_LEVEL_TRACE = "TRACE";
    /**
     * Only two log levels are named, written in upper case, unlike the lower-case engine names and
     * keys.
     */
    public static final String LOG_LEVEL_FATAL = "FATAL";
    // 参数key
    public static final String KEY_ENGINE_NAME = "engine_name";//请求的能力名称
    /**
     * Keys are lower-case snake case; these general keys carry no engine prefix.
     */
    public static final String KEY_LOG_LEVEL = "log_level";
    public static final String KEY_DEBUG_PATH = "debug_path";
    public static final String KEY_RECORDER_DATA_SOURCE_TYPE = "recorder_data_source_type";// recorder模式只支持cloud/recorder功能
    public static final String KEY_RECORDER_FILE = "recorder_file";// 指定唤醒、拼写音频来⾃自本地文件；
    public static final String KEY_ENABLE_GET_VOLUME = "enable_get_volume";//是否获取音量

    /**
     * appid, token, uid and channel also have no engine prefix, unlike the groups that follow.
     */
    public static final String KEY_APPID = "appid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_UID = "uid";
    public static final String KEY_CHANNEL = "channel";

    /**
     * Every engine group repeats the same trio of cluster, address and uri keys under its own
     * prefix: asr, capt, fulllink and tts all follow this pattern.
     */
    public static final String KEY_ASR_CLUSTER="asr_cluster";
    public static final String KEY_ASR_ADDRESS="asr_address";
    public static final String KEY_ASR_URI= "asr_uri";
    public static final String KEY_ASR_AUTO_STOP = "asr_auto_stop";// 是否开启vad断句
    public static final String KEY_ASR_SHOW_PUNCTUATION = "asr_show_punctuation";// 是否启用标点预测
    public static final String KEY_ASR_REC_PATH = "asr_rec_path";// 录音数据保存路径

    public static final String KEY_CAPT_CLUSTER="capt_cluster";
    public static final String KEY_CAPT_ADDRESS="capt_address";
    public static final String KEY_CAPT_URI="capt_uri";
    public static final String KEY_CAPT_REF_TEXT="capt_ref_text";
    /**
     * A separate recording-path key from asr_rec_path, so each engine is given its own path.
     */
    public static final String KEY_CAPT_REC_PATH="capt_rec_path";
    public static final String KEY_CAPT_CORE_TYPE = "capt_core_type";
    public static final String KEY_CAPT_DIFFICULTY = "capt_difficulty";

    public static final String KEY_FULLLINK_ADDRESS = "fulllink_address"; //全链路服务地址
    public static final String KEY_FULLLINK_URI = "fulllink_uri"; //全链路服务URI
    public static final String KEY_FULLLINK_CLUSTER = "fulllink_cluster"; //全链路服务会话id
    public static final String KEY_FULLLINK_CONN_TIMEOUT = "fulllink_conn_timeout"; //全链路服务链接超时时间
    public static final String KEY_FULLLINK_RECV_TIMEOUT = "fulllink_recv_timeout"; // 全链路服务接收超时时间，单位为毫秒
    public static final String KEY_FULLLINK_USER_PARAM = "fulllink_user_param"; //标准化用户自定义参数
    public static final String KEY_FULLLINK_VAD_HEAD_WAIT_TIME = "fulllink_vad_head_wait_time"; //vad前⾯面等待时间，单位毫秒
    public static final String KEY_FULLLINK_ASR_ONLY = "fulllink_asr_only"; //全链路仅返回ASR结果

    public static final String KEY_TTS_CLUSTER="tts_cluster";
    public static final String KEY_TTS_ADDRESS="tts_address";
    public static final String KEY_TTS_URI="tts_uri";
    public static final String KEY_TTS_VOICE = "tts_voice";//56音色 合成多音
    public static final String KEY_TTS_VOICE_TYPE = "tts_voice_type";//56小语种
    public static final String KEY_TTS_SPEED="tts_speed";
    public static final String KEY_TTS_RATE="tts_rate"; // 音频保存接口采样率
    public static final String KEY_TTS_COMPRESSION_RATE = "tts_compression_rate"; // 音频保存mp3的压缩率
    public static final String KEY_TTS_TEXT="tts_text";
    public static final String KEY_TTS_TEXT_TYPE = "tts_text_type";//合成音频来源，文件
    public static final String KEY_TTS_REQ_ID="tts_req_id";
    public static final String KEY_TTS_ENABLE_PLAYER="tts_enable_player";
    public static final String KEY_TTS_AUDIO_PATH="tts_audio_path";//保存音频路径，完整路径

    /**
     * kws has only a root-path key, with no cluster, address or uri keys and no type value above,
     * although it has its own code group below.
     */
    public static final String KEY_KWS_ROOT_PATH = "kws_root_path";

    // TEXT_TYPE
    public static final String TEXT_TYPE_PLAIN = "plain";
    public static final String TEXT_TYPE_SSML = "ssml";
    public static final String TEXT_TYPE_JSON = "json";

    // 评测维度
    public static final String SCORE_SENT_EN = "en.sent.score";
    /**
     * Score dimensions are dot-separated, with the sentence and word variants sharing the en.
     * prefix, unlike the snake-case keys.
     */
    public static final String SCORE_WORD_EN = "en.word.score";

    /**
     * Written with a leading capital, unlike the lower-case names and upper-case log levels; any
     * exact string comparison must keep this spelling.
     */
    public static final String VALUE_RECORDER = "Recorder";
    public static final String VALUE_FILE = "File";

    //asr;
    public static final int CODE_1000 = 1000;//初始化成功
    /**
     * Positive asr codes report progress and outcomes, failure included (1203); errors shared by
     * every engine are the negative common codes below.
     */
    public static final int CODE_1001 = 1001;//录音开始成功
    public static final int CODE_1100 = 1100;//识别开始成功
    public static final int CODE_1200 = 1200;//识别成功
    /**
     * 1201 and 1202 mark intermediate and final split points here, but in the capt group the same
     * two numbers mean evaluating and evaluation failed.
     */
    public static final int CODE_1201 = 1201;//中间长语音切分点
    public static final int CODE_1202 = 1202;//最终长语音切分点
    public static final int CODE_1203 = 1203;//识别失败
    public static final int CODE_1204 = 1204;//静音检测
    public static final int CODE_1300 = 1300;//识别结束

    //capt;
    public static final int CODE_1001_ALT1 = 1001;//录音开始成功
    /**
     * The _ALT suffixes only give repeated numbers distinct names: CODE_1001_ALT1 equals
     * CODE_1001, and a switch listing both as case labels would not compile.
     */
    public static final int CODE_1002 = 1002;//录音暂停成功
    public static final int CODE_1003 = 1003;//录音恢复成功
    public static final int CODE_1100_ALT1 = 1100;//识别开始成功
    public static final int CODE_1200_ALT1 = 1200;//评测成功
    public static final int CODE_1201_ALT1 = 1201;//评测中
    public static final int CODE_1202_ALT1 = 1202;//评测失败
    /**
     * 1203 means volume too low here but recognition failure in the asr group.
     */
    public static final int CODE_1203_ALT1 = 1203;//音量太低
    public static final int CODE_1300_ALT1 = 1300;//识别结束
    /**
     * Only capt reports playback and playback-progress events in the 1400 to 1502 range; tts and
     * fulllink use their own playback codes, 3010 to 3011 and 4040 to 4042.
     */
    public static final int CODE_1400 = 1400;//播放开始
    public static final int CODE_1401 = 1401;//播放暂停
    public static final int CODE_1402 = 1402;//播放结束
    public static final int CODE_1500 = 1500;//设置音频播放进度回调成功
    public static final int CODE_1501 = 1501;//设置音频播放进度成功
    public static final int CODE_1502 = 1502;//获取音频播放进度回调成功
    /**
     * Each engine has its own verbose code: 1600 here, 1099 for kws, 3099 for tts and 4070 for
     * fulllink; asr has none.
     */
    public static final int CODE_1600 = 1600;//verbose message

    //common;
    public static final int CODE_0 = 0;//返回成功
    /**
     * The hundreds band names the area: -1 to -3 are general, the -100s runtime, the -200s
     * recorder, uri and record file, the -300s engine licence, the -400s resource install and
     * licence, the -500s install, and -600 a missing resource.
     */
    public static final int CODE_NEG_1 = -1;//UNKNOWN_ERROR
    public static final int CODE_NEG_2 = -2;//AUTH_FAILED
    public static final int CODE_NEG_3 = -3;//ILLEGAL_PARM
    public static final int CODE_NEG_100 = -100;//MEMORY_ERR
    public static final int CODE_NEG_101 = -101;//NET_ERR
    public static final int CODE_NEG_102 = -102;//TIMEOUT_ERR
    public static final int CODE_NEG_200 = -200;//RECORDER_ERR
    public static final int CODE_NEG_201 = -201;//URI_ERR
    public static final int CODE_NEG_202 = -202;//RECORD_FILE_NOT_FOUND
    public static final int CODE_NEG_300 = -300;//ENGINE_LICENSE_NO_FILE
    public static final int CODE_NEG_301 = -301;//ENGINE_LICENSE_FILE_NO_READ_AUTH
    public static final int CODE_NEG_302 = -302;//ENGINE_LICENSE_FILE_ERR
    public static final int CODE_NEG_303 = -303;//ENGINE_LICENSE_EXPIRED
    public static final int CODE_NEG_304 = -304;//ENGINE_LICENSE_APPID_ERR
    public static final int CODE_NEG_305 = -305;//ENGINE_LICENSE_APP_ERR
    public static final int CODE_NEG_400 = -400;//RESOURCE_INSTALL_NO_FILE
    public static final int CODE_NEG_401 = -401;//RESOURCE_INSTALL_NOAUTH
    public static final int CODE_NEG_402 = -402;//RESOURCE_INSTALL_DECOMPRESS_ERR
    public static final int CODE_NEG_403 = -403;//RESOURCE_INSTALL_FILE_NOT_EXIST
    public static final int CODE_NEG_404 = -404;//RESOURCE_LICENSE_APPID_ERR
    public static final int CODE_NEG_405 = -405;//RESOURCE_LICENSE_APP_ERR
    public static final int CODE_NEG_406 = -406;//RESOURCE_LICENSE_APP_NORESOURCE
    public static final int CODE_NEG_407 = -407;//RESOURCE_LICENSE_APP_RESOURCEEXPIRED
    public static final int CODE_NEG_408 = -408;//LINCENSE_APPID_ERR
    public static final int CODE_NEG_409 = -409;//LINCENSE_APP_ERR
    public static final int CODE_NEG_410 = -410;//LINCENSE_APP_NORESOURCE
    public static final int CODE_NEG_500 = -500;//INSTALL_NETWORK_ERR
    public static final int CODE_NEG_501 = -501;//INSTALL_VERSION_LOW
    public static final int CODE_NEG_502 = -502;//INSTALL_CPU_NOT_ADAPTED
    public static final int CODE_NEG_503 = -503; // INSTALL_RESOURCE_OUT_OF_MEMORY
    public static final int CODE_NEG_504 = -504; // INSTALL_RESOURCE_OUT_OF_EXTSPACE
    public static final int CODE_NEG_600 = -600;//RESOURCE_NOT_EXISTED

    //kws;
    public static final int CODE_1000_ALT1 = 1000;//初始化成功
    /**
     * kws repeats 1000 to 1003 from the asr and capt groups and adds a recording-stop code at
     * 1004, then gives registration, wake-up and verification their own runs starting at 1005,
     * 1010 and 1020.
     */
    public static final int CODE_1001_ALT2 = 1001;//录音开始成功
    public static final int CODE_1002_ALT1 = 1002;//录音暂停成功
    public static final int CODE_1003_ALT1 = 1003;//录音恢复成功
    public static final int CODE_1004 = 1004;//录音停止成功
    public static final int CODE_1005 = 1005;//注册成功
    public static final int CODE_1006 = 1006;//注册失败
    public static final int CODE_1010 = 1010;//唤醒开始
    public static final int CODE_1011 = 1011;//唤醒成功
    public static final int CODE_1012 = 1012;//唤醒退出成功
    public static final int CODE_1013 = 1013;//押后唤醒退出
    public static final int CODE_1014 = 1014;//唤醒结束
    public static final int CODE_1020 = 1020;//校验开始
    public static final int CODE_1021 = 1021;//校验成功
    public static final int CODE_1022 = 1022;//校验结束
    public static final int CODE_1099 = 1099;//verbose message

    //tts;
    public static final int CODE_3000 = 3000;//初始化成功
    /**
     * tts codes fall in the 3000s, grouped by tens: synthesis 3001 to 3006, playback 3010 to 3011,
     * decryption 3020 to 3022 and saving 3030 to 3032. Both 3002 and 3031 are data callbacks, one
     * while synthesising and one while saving.
     */
    public static final int CODE_3001 = 3001;//合成开始
    public static final int CODE_3002 = 3002;//合成数据回调
    public static final int CODE_3003 = 3003;//合成结束
    public static final int CODE_3004 = 3004;//获取数据开始
    public static final int CODE_3005 = 3005;//获取数据结束
    public static final int CODE_3006 = 3006;//获取文件结束
    public static final int CODE_3010 = 3010;//播放开始
    public static final int CODE_3011 = 3011;//播放结束
    public static final int CODE_3020 = 3020;//解密音频文件开始
    public static final int CODE_3021 = 3021;//解密音频数据
    public static final int CODE_3022 = 3022;//解密音频文件结束
    public static final int CODE_3030 = 3030;//合成音频保存开始
    public static final int CODE_3031 = 3031;//合成数据回调
    public static final int CODE_3032 = 3032;//合成音频保存结束
    public static final int CODE_3099 = 3099; //verbose message

    //fulllink;
    public static final int CODE_4000 = 4000;//初始化成功
    /**
     * fulllink codes follow the same tens pattern in the 4000s, and several groups run start,
     * interim, end, for example 4020, 4021 and 4022 for long-speech recognition.
     */
    public static final int CODE_4001 = 4001;//连接开始
    public static final int CODE_4002 = 4002;//连接成功
    public static final int CODE_4003 = 4003;//移除插入外部音频
    public static final int CODE_4004 = 4004;//拼接外呼话术
    public static final int CODE_4010 = 4010;//录音开始成功
    public static final int CODE_4011 = 4011;//录音停止成功
    public static final int CODE_4020 = 4020;//长语音识别开始
    public static final int CODE_4021 = 4021;//长语音识别中间结果回调
    public static final int CODE_4022 = 4022;//长语音识别结束
    public static final int CODE_4030 = 4030;//状态回调开始
    public static final int CODE_4031 = 4031;//状态回调结束
    public static final int CODE_4040 = 4040;//播放开始
    public static final int CODE_4041 = 4041;//播放停止
    public static final int CODE_4042 = 4042;//播放结束
    public static final int CODE_4050 = 4050;//用户标识回调开始
    public static final int CODE_4051 = 4051;//用户标识回调中间结果
    public static final int CODE_4052 = 4052;//用户标识回调结束
    public static final int CODE_4060 = 4060;//TTS回调开始
    public static final int CODE_4061 = 4061;//TTS回调中间结果
    public static final int CODE_4062 = 4062;//TTS回调结束
    public static final int CODE_4070 = 4070;//verbose message

}
