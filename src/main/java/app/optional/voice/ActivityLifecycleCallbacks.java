/*
 * Receives an Activity's start, resume, pause, stop and destroy events, each with that Activity
 * passed in.
 */
package app.optional.voice;

import android.app.Activity;

public interface ActivityLifecycleCallbacks {

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
