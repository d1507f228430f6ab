package app.optional.voice;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Follows an Activity's lifecycle through a headless fragment added to it.
 */
public class ActivityLifecycleRegistry {

    private static final String TAG = "gsdk_voice_lifecycle_fragment";

    public static void register(Activity activity, ActivityLifecycleCallbacks callbacks) {
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.callbacks = callbacks;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
    }

    /**
     * Also called from leaveRoom inside onDestroy, so state loss is allowed and a destroyed
     * manager is skipped.
     */
    public static void unregister(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment != null && !manager.isDestroyed()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * A fragment the system restores into a recreated Activity has no callbacks and stays silent.
     */
    public static class LifecycleFragment extends Fragment {
        private ActivityLifecycleCallbacks callbacks;

        public LifecycleFragment() {
        }

        @Override
        public void onStart() {
            super.onStart();
            if (callbacks != null)
                callbacks.onActivityStarted(getActivity());
        }

        @Override
        public void onResume() {
            super.onResume();
            if (callbacks != null)
                callbacks.onActivityResumed(getActivity());
        }

        @Override
        public void onPause() {
            super.onPause();
            if (callbacks != null)
                callbacks.onActivityPaused(getActivity());
        }

        @Override
        public void onStop() {
            super.onStop();
            if (callbacks != null)
                callbacks.onActivityStopped(getActivity());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (callbacks != null)
                callbacks.onActivityDestroyed(getActivity());
        }
    }
}
