/*
 * Presents the stored session as a draft track and mirrors each change into LiveData, which init
 * seeds with the stored draft.
 */
package com.fenriro.sdk.core.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.media.SerializableCameraTrackParams
import java.util.UUID

class SessionRepository(private val sessionSerializer: SessionStorage) : DraftHolder {

    override fun getDraft(): TrackData? =
        sessionSerializer.getSession()?.let { session ->
            TrackData(session.id, session.title, session.localUri)
        }

    override fun setDraft(draft: TrackData?) {
        // A null draft clears storage, and a new id stores a fresh session; the same id keeps the
        // stored session, ignoring any title or uri changes.
        val session = sessionSerializer.getSession().let { session ->
            if (draft == null) null
            else if (draft.id != session?.id) SerializableCameraTrackParams(
                draft.id, draft.localUri, draft.title
            )
            else session
        }
        sessionSerializer.saveSession(session)
        postSession(draft)
    }

    override fun observeDraft(): LiveData<TrackData?> = sessionLiveData

    private fun postSession(draft: TrackData?) {
        if (Thread.currentThread().id == Looper.getMainLooper().thread.id) {
            sessionLiveData.value = draft
        } else {
            sessionLiveData.postValue(draft)
        }
    }

    /**
     * This must stay declared above init, because initializers run in order and postSession would
     * otherwise hit an uninitialized field.
     */
    private val sessionLiveData = MutableLiveData<TrackData?>()

    init {
        postSession(getDraft())
    }
}
