/*
 * Checks that ASRSettings$$Impl stores the cluster from a settings update and persists it, so a
 * new instance over the same storage reads it back. It also checks that an update without the key
 * keeps the stored value, and that the getter gives an empty string before any update.
 */
package com.bytedance.ttgame.module.asr.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import g.main.ahr;
import g.main.aik;

@RunWith(RobolectricTestRunner.class)
public class ASRSettingsImplTest {

    @Test
    public void storesTheClusterFromSettingsDataAndReadsItBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        aik.setContext(context);
        ASRSettings$$Impl settings = new ASRSettings$$Impl(new ahr(context, "asr"));
        assertEquals("", settings.getASRCluster());

        settings.updateSettings(new SettingsData(new JSONObject().put(ASRSettings.KEY, "cluster-a"), "t1"));
        assertEquals("cluster-a", settings.getASRCluster());
        assertEquals("cluster-a", new ASRSettings$$Impl(new ahr(context, "asr")).getASRCluster());

        settings.updateSettings(new SettingsData(new JSONObject().put("other", 1), "t2"));
        assertEquals("cluster-a", settings.getASRCluster());

        // With null storage, the getter still returns an empty string.
        assertEquals("", new ASRSettings$$Impl(null).getASRCluster());
    }
}
