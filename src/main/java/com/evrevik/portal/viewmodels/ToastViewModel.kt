/*
 * Holds the list of visible toast messages for Compose, and gives each new toast a sound chosen by
 * its type and a short vibration. showToast appends, plays feedback and schedules removal of the
 * oldest entry; dismissToast removes one by position.
 */
package com.evrevik.portal.viewmodels

import android.app.Application
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.runtime.mutableStateListOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.R
import com.evrevik.portal.ui.components.toast.ToastType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ToastViewModel(application: Application) : AndroidViewModel(application) {
    private val _toasts = mutableStateListOf<Pair<String, ToastType>>()
    /**
     * Read-only view of the snapshot list, so composables recompose on each add or remove.
     */
    val toasts: List<Pair<String, ToastType>> get() = _toasts
    private val context = getApplication<Application>().applicationContext

    fun showToast(message: String?, type: ToastType = ToastType.Info) {
        // A null message is stored as an empty string.
        _toasts.add(message.orEmpty() to type)
        playSound(type)
        vibrate()
        // Auto-dismiss after delay
        viewModelScope.launch {
            delay(4000)
            // Each call removes whatever sits at index 0 after 4000 ms, so toasts leave in
            // insertion order; nothing happens if the list is already empty.
            if (_toasts.isNotEmpty()) {
                _toasts.removeAt(0) // Auto-dismiss the first toast
            }
        }
    }

    fun showError(message: String) = showToast(message, ToastType.Error)

    fun dismissToast(index: Int) {
        // Out-of-range indices are ignored.
        if (index in _toasts.indices) {
            _toasts.removeAt(index)
        }
    }

    private fun playSound(type: ToastType) {
        val soundRes = when (type) {
            ToastType.Success -> R.raw.success_sound
            ToastType.Error -> R.raw.error_sound
            ToastType.Info -> R.raw.info_sound
            ToastType.Warning -> R.raw.warning_sound
        }
        // No sound plays if create returns null; the player releases itself when playback ends.
        MediaPlayer.create(context, soundRes)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    private fun vibrate() {
        // API 31 and later reach the vibrator through VibratorManager.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.getSystemService(context, VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Vibrator::class.java)
        }

        vibrator?.vibrate(
            VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE)
        )
    }
}
