/*
 * Constructs the CoverImageViewModel from seven scope-resolved dependencies, one of them a
 * FileChecker picked by the qualifier named imageDataValidator.
 */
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
        val context = p1.get<Context>()
        val editorStorage = p1.get<EditorStorage>()
        val editorStateHolder = p1.get<EditorStateHolder>()
        // The qualifier selects among possibly several FileChecker definitions; Koin throws if
        // none carries this name.
        val imageDataValidator =
            p1.get<FileChecker>(org.koin.core.qualifier.named("imageDataValidator"))
        val viewAnimator = p1.get<ViewAnimator>()
        val videoPlayer = p1.get<VideoPlayer>()
        val thumbCollectorCache = p1.get<ThumbCollectorCache>()
        // Arguments are positional, so their order, with videoPlayer ahead of viewAnimator, must
        // match the constructor rather than the order of resolution above.
        return CoverImageViewModel(
            context, editorStorage, editorStateHolder, imageDataValidator, videoPlayer,
            viewAnimator, thumbCollectorCache
        )
    }
}
