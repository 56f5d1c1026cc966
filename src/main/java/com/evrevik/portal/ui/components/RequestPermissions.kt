/*
 * Three composables that, on first composition, check whether runtime permissions are already held
 * and open the system permission dialog if they are not. Each one picks its permissions by SDK
 * level and seeds a remembered granted flag from checkSelfPermission. It registers a result
 * launcher whose callback overwrites that flag, then fires the launcher from a Unit-keyed
 * LaunchedEffect. The flag is never returned, so callers cannot observe the outcome.
 */
package com.evrevik.portal.ui.components

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Requests media/storage permissions needed for attachments (READ_MEDIA_IMAGES / READ_EXTERNAL_STORAGE).
 */
@Composable
fun RequestAttachmentPermissions() {
    val context = LocalContext.current
    val perms: Array<String> = if (Build.VERSION.SDK_INT >= 33) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    // remember runs the check only once, so later recompositions keep this value and only the
    // launcher callback changes it.
    val granted = remember {
        mutableStateOf(perms.all { p ->
            ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED
        })
    }
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        granted.value = result.values.all { it }
    }
    // The Unit key runs the request once while this composable stays in composition; leaving and
    // re-entering it runs the request again.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        if (!granted.value) launcher.launch(perms)
    }
}

/**
 * Requests image access and camera permissions once, on first composition.
 *
 * For media: Tiramisu+ (API 33) uses [Manifest.permission.READ_MEDIA_IMAGES];
 * older devices still use [Manifest.permission.READ_EXTERNAL_STORAGE].
 */
@Composable
fun RequestImagePermissions() {
    val context = LocalContext.current
    val perms: Array<String> = if (Build.VERSION.SDK_INT >= 33) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }
    // Both entries must be granted; for example, camera granted but media denied gives false, so
    // both are requested again.
    val granted = remember { mutableStateOf(perms.all { p ->
        ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED
    }) }
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        granted.value = result.values.all { it }
    }
    androidx.compose.runtime.LaunchedEffect(Unit) {
        if (!granted.value) launcher.launch(perms)
    }
}

/**
 * Requests the notification permission on API 33+; does nothing on older versions.
 */
@Composable
fun RequestNotificationPermission() {
    val context = LocalContext.current
    // SDK_INT does not change at runtime, so returning before the remember calls keeps the
    // composition structure stable across recompositions.
    if (Build.VERSION.SDK_INT < 33) return
    val perm = Manifest.permission.POST_NOTIFICATIONS
    val granted = remember { mutableStateOf(
        ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
    ) }
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { g -> granted.value = g }
    androidx.compose.runtime.LaunchedEffect(Unit) {
        if (!granted.value) launcher.launch(perm)
    }
}
