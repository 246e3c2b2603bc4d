/*
 * Koin definition that provides the EffectViewAdapter as a new MusicEffectViewFactory, without
 * reading scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import app.editor.timeline.music.MusicEffectViewFactory
import com.fenriro.sdk.editor.model.EffectViewAdapter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ModelDefinition : Function2<Scope, ParametersHolder, EffectViewAdapter> {

	override fun invoke(p1: Scope, p2: ParametersHolder): EffectViewAdapter {
		return MusicEffectViewFactory()
	}
}
