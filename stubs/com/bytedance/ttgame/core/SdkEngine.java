// Stand-in for the SDK core's engine (see README): its engine service answers the default locale's
// language.
package com.bytedance.ttgame.core;

import java.util.Locale;

public class SdkEngine {
    private static final SdkEngine INSTANCE = new SdkEngine();

    private final ISdkEngineService engineService = () -> Locale.getDefault().getLanguage();

    public static SdkEngine getInstance() {
        return INSTANCE;
    }

    public Object getComponent(Class<?> type) {
        return type == ISdkEngineService.class ? engineService : null;
    }
}
