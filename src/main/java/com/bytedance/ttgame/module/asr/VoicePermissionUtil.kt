/*
 * Requests Android runtime permissions and reports through a callback whether all were granted,
 * along with the list left denied. A set that is already granted calls back at once with an empty
 * list. Otherwise a fragment with no view is added to the activity. It asks in onCreate, then
 * calls back with the result and removes itself.
 */
package com.bytedance.ttgame.module.asr

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Asks for runtime permissions through a headless fragment and reports the permissions left
 * denied.
 */
object VoicePermissionUtil {

    private const val TAG = "VoicePermissionUtil"
    private const val REQUEST_CODE = 1

    fun requestPermissions(activity: Activity, permissions: Array<String>, callback: (Boolean, List<String>) -> Unit) {
        // all is true for an empty array, so asking for no permissions succeeds at once.
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            callback(true, emptyList())
            return
        }
        val fragment = PermissionFragment()
        // Both fields are set before the fragment is added, because onCreate reads permissions as
        // soon as the fragment is created.
        fragment.permissions = permissions
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, TAG).commit()
    }

    /**
     * Requests the permissions once it is created, calls back with the result and removes itself.
     */
    class PermissionFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var callback: ((Boolean, List<String>) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestPermissions(permissions, REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Keeps each permission whose grant result at the same index is not
            // PERMISSION_GRANTED, so denied.isEmpty() decides the success flag.
            val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
            callback?.invoke(denied.isEmpty(), denied)
            fragmentManager.beginTransaction().remove(this).commit()
        }
    }
}
