/*
 * Builds a CheckableThumbsHolder from the scope's context and simpleMediaDataProvider, using the
 * dispatcher registered under the ioDispatcher qualifier.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ar.handler.CheckableThumbsHolder
import com.fenriro.sdk.ve.flow.R
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object GalleryLoaderDefinition : Function2<Scope, ParametersHolder, CheckableThumbsHolder> {
	/**
	 * The placeholder is a fixed drawable id from this module's R, not looked up from the scope.
	 */
	override fun invoke(p1: Scope, p2: ParametersHolder) = CheckableThumbsHolder(
		context = p1.get(),
		simpleMediaDataProvider = p1.get(),
		placeholderRes = R.drawable.bg_empty_gallery_thumb,
		dispatcher = p1.get(named("ioDispatcher")),
	)
}
