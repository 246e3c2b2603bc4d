package com.fenriro.sdk.di4

import android.content.Context
import com.fenriro.sdk.core.data.FileChecker
import com.fenriro.sdk.core.media.ViewAnimator
import com.fenriro.sdk.editor.model.ThumbCollectorCache
import com.fenriro.sdk.player.VideoPlayer
import com.fenriro.sdk.veui.data.EditorStateHolder
import com.fenriro.sdk.veui.data.EditorStorage
import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel

/**
 * Default state provider for [CoverImageViewModel]
 */
object EditorViewModelDefinition : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, CoverImageViewModel> {

    override fun invoke(p1: org.koin.core.scope.Scope, p2: org.koin.core.parameter.ParametersHolder): CoverImageViewModel {
        val context = p1.a<Context>(Context::class, null, null)
        val editorStorage = p1.a<EditorStorage>(EditorStorage::class, null, null)
        val editorStateHolder = p1.a<EditorStateHolder>(EditorStateHolder::class, null, null)
        // Unlike the other lookups here, the FileChecker is requested under the
        // "imageDataValidator" name instead of null.
        val imageDataValidator =
            p1.a<FileChecker>(FileChecker::class, org.koin.core.qualifier.named("imageDataValidator"), null)
        val viewAnimator = p1.a<ViewAnimator>(ViewAnimator::class, null, null)
        val videoPlayer = p1.a<VideoPlayer>(VideoPlayer::class, null, null)
        val thumbCollectorCache = p1.a<ThumbCollectorCache>(ThumbCollectorCache::class, null, null)
        // The arguments are positional, so they follow the constructor order: videoPlayer comes
        // before viewAnimator, the reverse of the lookups above.
        return CoverImageViewModel(
            context, editorStorage, editorStateHolder, imageDataValidator, videoPlayer,
            viewAnimator, thumbCollectorCache
        )
    }
}
