package com.fenriro.sdk.camera.viewmodel

import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.camera.domain.AlertArgumentException
import com.fenriro.sdk.camera.domain.AlertStateException
import com.fenriro.sdk.core.data.FileStatus
import com.fenriro.sdk.core.data.deleteSessionFiles
import com.fenriro.sdk.core.media.BackgroundEffectHandler
import com.fenriro.sdk.core.media.BackgroundParams
import com.fenriro.sdk.core.media.source.MediaSource
import com.fenriro.sdk.core.media.source.VideoMediaSource
import com.fenriro.sdk.core.ui.ConsumableValue
import java.io.File

class CameraViewModel {

    private val cameraCallback = object : CameraCallback {
        override fun onVideoRecordingFinished(file: File) {
            viewModelScope.launchCoroutine {
                // recordingSettings is read when this coroutine runs, not when recording started.
                sessionManager.addRecording(file.toUri(), recordingSettings)
            }
        }
    }

    fun startVideoRecording() {
        viewModelScope.launchCoroutine {
            // Does nothing when no editor handler is set.
            editorState.value?.let { handler ->
                if (handler.recordingState.isChanged) {
                    applyRecordingState(handler.recordingState.value)
                }
                arEffectHandler.invokeEffectPlayerMethod(handler.doOnStartRecording(recordingParams(handler)))
            }
        }
    }

    fun stopVideoRecording() {
        viewModelScope.launchCoroutine {
            // Does nothing when no editor handler is set, so a stop can go unhandled.
            editorState.value?.let { handler ->
                arEffectHandler.invokeEffectPlayerMethod(handler.doOnStopRecording(recordingParams(handler)))
            }
        }
    }

    /**
     * Toggles the background selection. A video background has to fit the duration limit
     * and be a valid file, otherwise an error is posted.
     */
    fun toggleBgSeparationSelection(mediaSource: MediaSource) {
        viewModelScope.launchCoroutine {
            if (mediaSource is VideoMediaSource) {
                // The duration limit is checked before the file itself, so an over-long video
                // posts the argument error even if its file is also invalid. Either failure leaves
                // the selection unchanged; non-video sources skip both checks.
                if (mediaSource.duration > config.maxBackgroundVideoDuration) {
                    errorEvent.value = ConsumableValue(AlertArgumentException())
                    return@launchCoroutine
                }
                if (fileValidator.validate(mediaSource.uri) != FileStatus.VALID_FILE) {
                    errorEvent.value = ConsumableValue(AlertStateException())
                    return@launchCoroutine
                }
            }
            backgroundSelector.toggleSelection(mediaSource)
        }
    }

    fun applyLutEffect(path: String) {
        viewModelScope.launchCoroutine {
            arEffectHandler.applyEffectPath(path)
        }
    }

    fun updateCurrentSession() {
        viewModelScope.launchCoroutine {
            currentSessionEvent.value = ConsumableValue(sessionManager.currentSession())
        }
    }

    fun applyMaskEffect(effect: ArEffect) {
        viewModelScope.launchCoroutine {
            arEffectHandler.selectEffect(effect)
        }
    }

    fun applySelectedBackground(mediaSource: MediaSource) {
        viewModelScope.launchCoroutine {
            val handler = editorState.value
            // Only background handlers can load a background file; any other handler leaves the
            // effect untouched.
            if (handler != null && handler is BackgroundEffectHandler) {
                val actions = handler.doOnLoad(BackgroundParams.BackgroundFile(mediaSource))
                // Apply only while this background is still the selected one
                if (selectedGalleryResource == mediaSource) {
                    arEffectHandler.invokeEffectPlayerMethod(actions)
                }
            }
        }
    }

    fun cancelBeautyEffect() {
        viewModelScope.launchCoroutine {
            arEffectHandler.clearBeautyLutEffect()
        }
    }

    fun cancelLut() {
        viewModelScope.launchCoroutine {
            arEffectHandler.clearEffectPath()
        }
    }

    fun cancelMask() {
        viewModelScope.launchCoroutine {
            arEffectHandler.clearSelection()
        }
    }

    fun clearLastSession() {
        viewModelScope.launchCoroutine {
            // The saved session is cleared before its files are deleted, and the event is posted
            // only after both steps finish.
            sessionStorage.saveSession(null)
            deleteSessionFiles(sessionDir)
            lastSessionClearedEvent.value = ConsumableValue(Unit)
        }
    }

    fun deleteRecording(uri: Uri) {
        viewModelScope.launchCoroutine {
            sessionManager.deleteRecording(uri)
        }
    }
}
