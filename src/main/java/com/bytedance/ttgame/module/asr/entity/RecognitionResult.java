package com.bytedance.ttgame.module.asr.entity;

import java.util.List;

/**
 * The engine's recognition message. voiceTime stays null, and so out of the JSON, until it is set.
 */
public class RecognitionResult {

    public String reqid;
    public List<ResultItem> result;
    public Long voiceTime;

    public static class ResultItem {
        public String text;
    }
}
