/*
 * Compile-time build constants for the voice module: debugging off, a release build of one flavor,
 * its application id, and its version code and version names.
 */
package app.optional.voice;

public final class VoiceBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.ttgame.module.voice.impl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "i18n";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.7.0-alpha99";
  public static final String SDK_VERSION = "2.7.0-alpha99";
}
