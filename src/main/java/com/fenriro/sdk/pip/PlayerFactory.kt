/*
 * A RecorderFactory that supplies an ExoPlayerPiPSource built from the given context.
 */
package com.fenriro.sdk.pip

import android.content.Context
import com.fenriro.sdk.core.pip.Recorder
import com.fenriro.sdk.core.pip.RecorderFactory

class PlayerFactory : RecorderFactory {
    override fun createRecorder(context: Context): Recorder = ExoPlayerPiPSource(context)
}
