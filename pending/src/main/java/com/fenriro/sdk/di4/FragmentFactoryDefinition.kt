package com.fenriro.sdk.di4

import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ScreenComponent

/**
 * Provides [EditorKoinModule.NullPageComponent] as the track data screen component
 */
object FragmentFactoryDefinition : Function2<x.b.c.m.a, x.b.c.j.a, ScreenComponent<TrackData, Fragment>> {
    /**
     * Builds a new NullPageComponent on every call; it must conform to ScreenComponent<TrackData,
     * Fragment>.
     */
    override fun invoke(p1: x.b.c.m.a, p2: x.b.c.j.a) = EditorKoinModule.NullPageComponent()
}
