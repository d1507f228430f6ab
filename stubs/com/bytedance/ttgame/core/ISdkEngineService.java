// Stand-in for the SDK core's engine service (see README).
package com.bytedance.ttgame.core;

public interface ISdkEngineService {
    String getLanguage();
}
