/*
 * Every permission the user refuses comes back in the one denied list through onDeclined; unlike
 * the library, nothing is ever reported as permanently denied.
 */
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.github.florent37.runtimepermission.PermissionResult

/**
 * Stand-in for the runtime-permission library's Kotlin entry point (florent37 runtime-permission,
 * not on Maven Central): asks the activity for the permissions it does not hold yet, then calls
 * the accepted block when all are granted, or the declined block with those that were not.
 */
class KotlinRuntimePermission internal constructor(
    private val activity: FragmentActivity,
    private val permissions: List<String>,
    private val accepted: (PermissionResult) -> Unit
) {
    private var declined: ((PermissionResult) -> Unit)? = null

    fun onDeclined(block: (PermissionResult) -> Unit): KotlinRuntimePermission {
        declined = block
        return this
    }

    internal fun ask() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            accepted(PermissionResult(emptyList()))
            return
        }
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "askPermission#" + System.identityHashCode(this),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher.unregister()
            val denied = missing.filter { grants[it] != true }
            if (denied.isEmpty()) accepted(PermissionResult(denied)) else declined?.invoke(PermissionResult(denied))
        }
        launcher.launch(missing.toTypedArray())
    }
}

fun FragmentActivity.askPermission(
    vararg permissions: String,
    acceptedblock: (PermissionResult) -> Unit
): KotlinRuntimePermission {
    val request = KotlinRuntimePermission(this, permissions.toList(), acceptedblock)
    request.ask()
    return request
}
