// Stand-in for the settings SDK's settings marker interface (see README).
package com.bytedance.news.common.settings.api.annotation;

public interface ISettings {
}
