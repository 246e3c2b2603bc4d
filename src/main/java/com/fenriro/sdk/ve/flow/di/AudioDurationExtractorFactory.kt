/*
 * Builds an EditMusicPlayer from the scope's Context and the MediaDuration registered under the
 * audioDurationExtractor qualifier. The parameters holder is not read.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import app.editor.timeline.music.EditMusicPlayer
import com.fenriro.sdk.core.media2.MediaDuration
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as a

internal object AudioDurationExtractorFactory {
    fun create(scope: Scope, params: a): EditMusicPlayer {
        return EditMusicPlayer(
            scope.get<Context>(),
            scope.get<MediaDuration>(named("audioDurationExtractor"))
        )
    }

}
