/*
 * Keeps fixed tables that map numeric effect ids to descriptors for visual, speed, equalizer and
 * transition effects, and turns them into provider objects for callers. The visual, speed and
 * equalizer getters read the current license from EditorLicenseManager and keep only descriptors
 * whose id is in its postProcessingEffects set, while transitions are returned without that check.
 * Lookups by class or simple name search merged copies of the tables. Separate factory methods
 * wrap a bitmap, URI or image file as an overlay effect. All tables are built once, when the
 * object is first used, and nothing here changes them afterwards.
 */
package com.fenriro.sdk.effect.registry

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effect.EffectInfo2 as Effect
import com.fenriro.sdk.core.effect.FilterGraphProvider
import com.fenriro.sdk.core.effect.Effect3 as OverlayEffect
import com.fenriro.sdk.core.effect.RenderParams
import com.fenriro.sdk.core.extensions.TimeUnits
import com.fenriro.sdk.effects.callback.IndexedBitmapEffect
import com.fenriro.sdk.effect.registry.image.ImageFileEffect
import com.fenriro.sdk.effects.media.BitmapEffect
import com.fenriro.sdk.effects.media.UriEffect
import com.fenriro.sdk.effects.ve.speed.BaseEffect
import com.fenriro.sdk.effects.ve.speed.RapidEffect
import com.fenriro.sdk.effects.ve.speed.SlowMotionEffect
import com.fenriro.sdk.effects.ve.speed.SpeedEffectProvider
import com.fenriro.sdk.effects.ve.equalizer.BaritoneEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.BaseEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EchoEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.ElfEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.EqualizerEffectProvider
import com.fenriro.sdk.effects.ve.equalizer.GiantEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.RobotEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.SquirrelEqualizerEffect
import com.fenriro.sdk.effects.ve.equalizer.VibratoEqualizerEffect
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProviderImpl
import com.fenriro.sdk.effects.ve.transitions.fade.FadeTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrolldown.ScrollDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollleft.ScrollLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollright.ScrollRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollup.ScrollUpTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.spinright.SpinTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipdown.WhipDownTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipleft.WhipLeftTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipright.WhipRightTransitionDrawable
import com.fenriro.sdk.effects.ve.transitions.whipup.WhipUpTransitionDrawable
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable
import com.fenriro.sdk.effects.ve.visual.FxEffectProvider
import com.fenriro.sdk.effects.ve.visual.acid.AcidDrawable
import com.fenriro.sdk.effects.ve.visual.cathode.CathodeDrawable
import com.fenriro.sdk.effects.ve.visual.flash.FlashDrawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch2Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.Glitch3Drawable
import com.fenriro.sdk.effects.ve.visual.glitch.GlitchDrawable
import com.fenriro.sdk.effects.ve.visual.heatmap.HeatMapDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.DSLRKaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.kaleidoscope.KaleidoscopeDrawable
import com.fenriro.sdk.effects.ve.visual.lumiere.LumiereDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelDynamicDrawable
import com.fenriro.sdk.effects.ve.visual.pixel.PixelStaticDrawable
import com.fenriro.sdk.effects.ve.visual.polaroid.PolaroidDrawable
import com.fenriro.sdk.effects.ve.visual.rave.RaveDrawable
import com.fenriro.sdk.effects.ve.visual.soul.SoulDrawable
import com.fenriro.sdk.effects.ve.visual.stars.StarsDrawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition1Drawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition2Drawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition3Drawable
import com.fenriro.sdk.effects.ve.visual.transition.Transition4Drawable
import com.fenriro.sdk.effects.ve.visual.tvfoam.TVFoamDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.DVCamDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHS2Drawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.effects.ve.visual.zoom.Zoom2Drawable
import com.fenriro.sdk.effects.ve.visual.zoom.ZoomDrawable
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import java.io.FileInputStream
import java.util.UUID

object EffectRegistry {

    /**
     * Ids run from 101 to 126 here, 201-202 for speed, 301-307 for equalizer and 401-410 for
     * transitions. Keys must stay unique across all four tables, because the lookups merge them
     * with + and a repeated key would let the later table's entry replace the earlier one. The map
     * keeps insertion order, and that order becomes the order of the returned providers.
     */
    private val visualEffects: Map<Long, EffectDescriptor<out BaseVisualEffectDrawable>> = mapOf(
        101L to EffectDescriptor(
            AcidDrawable::class.java,
            "acid_whip"
        ),
        102L to EffectDescriptor(
            CathodeDrawable::class.java,
            "cathode"
        ),
        103L to EffectDescriptor(
            FlashDrawable::class.java,
            "flash"
        ),
        104L to EffectDescriptor(
            GlitchDrawable::class.java,
            "glitch"
        ),
        105L to EffectDescriptor(
            Glitch2Drawable::class.java,
            "glitch2"
        ),
        106L to EffectDescriptor(
            Glitch3Drawable::class.java,
            "glitch3"
        ),
        107L to EffectDescriptor(
            HeatMapDrawable::class.java,
            "heat_map"
        ),
        108L to EffectDescriptor(
            DSLRKaleidoscopeDrawable::class.java,
            "dslr_kaleidoscope"
        ),
        109L to EffectDescriptor(
            KaleidoscopeDrawable::class.java,
            "kaleidoscope"
        ),
        110L to EffectDescriptor(
            LumiereDrawable::class.java,
            "lumiere"
        ),
        111L to EffectDescriptor(
            PixelDynamicDrawable::class.java,
            "pixel_dynamic"
        ),
        112L to EffectDescriptor(
            PixelStaticDrawable::class.java,
            "pixel_static"
        ),
        113L to EffectDescriptor(
            PolaroidDrawable::class.java,
            "polaroid"
        ),
        114L to EffectDescriptor(
            RaveDrawable::class.java,
            "rave"
        ),
        115L to EffectDescriptor(
            SoulDrawable::class.java,
            "soul"
        ),
        116L to EffectDescriptor(
            StarsDrawable::class.java,
            "stars"
        ),
        117L to EffectDescriptor(
            Transition1Drawable::class.java,
            "transition1"
        ),
        118L to EffectDescriptor(
            Transition2Drawable::class.java,
            "transition2"
        ),
        119L to EffectDescriptor(
            Transition3Drawable::class.java,
            "transition3"
        ),
        120L to EffectDescriptor(
            Transition4Drawable::class.java,
            "transition4"
        ),
        121L to EffectDescriptor(
            TVFoamDrawable::class.java,
            "tv_foam"
        ),
        122L to EffectDescriptor(
            DVCamDrawable::class.java,
            "dv_cam"
        ),
        123L to EffectDescriptor(
            VHSDrawable::class.java,
            "vhs"
        ),
        124L to EffectDescriptor(
            VHS2Drawable::class.java,
            "vhs2"
        ),
        125L to EffectDescriptor(
            ZoomDrawable::class.java,
            "zoom"
        ),
        126L to EffectDescriptor(
            Zoom2Drawable::class.java,
            "zoom2"
        )
    )

    /**
     * This is the only table whose providers are reordered: createSpeedProviders sorts them by
     * resource identifier instead of keeping this order.
     */
    private val speedEffects: Map<Long, EffectDescriptor<out BaseEffect>> = mapOf(
        201L to EffectDescriptor(
            RapidEffect::class.java,
            "rapid"
        ),
        202L to EffectDescriptor(
            SlowMotionEffect::class.java,
            "slow_motion"
        )
    )

    /**
     * getEqualizerEffects wraps each licensed entry in an EqualizerEffectProvider, in this table
     * order.
     */
    private val equalizerEffects: Map<Long, EffectDescriptor<out BaseEqualizerEffect>> = mapOf(
        301L to EffectDescriptor(
            BaritoneEqualizerEffect::class.java,
            "baritone"
        ),
        302L to EffectDescriptor(
            EchoEqualizerEffect::class.java,
            "echo"
        ),
        303L to EffectDescriptor(
            ElfEqualizerEffect::class.java,
            "elf"
        ),
        304L to EffectDescriptor(
            GiantEqualizerEffect::class.java,
            "giant"
        ),
        305L to EffectDescriptor(
            RobotEqualizerEffect::class.java,
            "robot"
        ),
        306L to EffectDescriptor(
            SquirrelEqualizerEffect::class.java,
            "squirrel"
        ),
        307L to EffectDescriptor(
            VibratoEqualizerEffect::class.java,
            "vibrato"
        )
    )

    /**
     * These descriptors are never filtered by license and are not searched by getEffectIdByClass;
     * only getResourceNameBySimpleName and getTransitionEffects read them.
     */
    private val transitionEffects: Map<Long, EffectDescriptor<out BaseTransitionEffectDrawable>> = mapOf(
        401L to EffectDescriptor(
            WhipUpTransitionDrawable::class.java,
            "whip_up"
        ),
        402L to EffectDescriptor(
            WhipDownTransitionDrawable::class.java,
            "whip_down"
        ),
        403L to EffectDescriptor(
            WhipLeftTransitionDrawable::class.java,
            "whip_left"
        ),
        404L to EffectDescriptor(
            WhipRightTransitionDrawable::class.java,
            "whip_right"
        ),
        405L to EffectDescriptor(
            ScrollUpTransitionDrawable::class.java,
            "scroll_up"
        ),
        406L to EffectDescriptor(
            ScrollDownTransitionDrawable::class.java,
            "scroll_down"
        ),
        407L to EffectDescriptor(
            ScrollLeftTransitionDrawable::class.java,
            "scroll_left"
        ),
        408L to EffectDescriptor(
            ScrollRightTransitionDrawable::class.java,
            "scroll_right"
        ),
        409L to EffectDescriptor(
            SpinTransitionDrawable::class.java,
            "spin"
        ),
        410L to EffectDescriptor(
            FadeTransitionDrawable::class.java,
            "fade"
        )
    )


    /**
     * This must stay declared below visualEffects, because object properties initialize in source
     * order and moving it up would read the table before it exists. It holds only visual
     * identifiers, in table order, from "acid_whip" to "zoom2".
     */
    private val resourceNames = visualEffects.values.map { it.resourceIdentifier }

    @JvmStatic
    fun loadImageEffect(pathKey: String, videoSize: Size): OverlayEffect {
        // The stream is opened on pathKey as a file path, and use closes it after decoding even if
        // decoding throws. A missing or unreadable file makes FileInputStream throw, so no effect
        // is created. The same string is also passed on to ImageFileEffect.
        return ImageFileEffect(pathKey, videoSize, FileInputStream(pathKey).use { BitmapFactory.decodeStream(it) })
    }

    @JvmStatic
    fun createBitmapEffect(customUuid: UUID, bitmap: Bitmap, params: RenderParams): OverlayEffect {
        // This is a plain factory: it builds a new effect from the given arguments with no license
        // check and no registry lookup.
        return BitmapEffect(customUuid, bitmap, params)
    }

    @JvmStatic
    fun createIndexedBitmapEffect(customUuid: UUID, bitmap: Bitmap, params: RenderParams, index: Int): OverlayEffect {
        // Works like createBitmapEffect, with an extra index passed through unchanged.
        return IndexedBitmapEffect(customUuid, bitmap, params, index)
    }

    @JvmStatic
    fun createUriEffect(customUuid: UUID, uri: Uri, params: RenderParams): OverlayEffect {
        return UriEffect(customUuid, uri, params)
    }

    @JvmStatic
    fun getResourceNameBySimpleName(clazz: String): String? {
        // Matches Class.simpleName, so the argument is an unqualified class name: "RapidEffect"
        // gives "rapid". All four tables are searched in visual, speed, equalizer, transition
        // order and the first match is returned, or null when no class has that simple name. The
        // merged map is rebuilt on every call.
        return (visualEffects + speedEffects + equalizerEffects + transitionEffects).entries
            .find { it.value.clazz.simpleName == clazz }
            ?.value
            ?.resourceIdentifier
    }

    @JvmStatic
    fun getEnabledVisualEffects(context: Context, enabledEffects: List<String> = getResourceNames()): List<EffectInfo2<Effect>> {
        // The license property is read anew on each call; nothing here caches the result.
        val tariff = EditorLicenseManager.license
        // Two filters apply in sequence. First, createVisualProviders keeps only ids in the
        // license set. Then each provider's id must appear in enabledEffects, which defaults to
        // the visual resource identifiers from getResourceNames. An empty enabledEffects or an
        // empty license set yields an empty list.
        return createVisualProviders(context, tariff.postProcessingEffects).filter {
            it.id in enabledEffects
        }
    }

    /*
     * Equalizer effects api
     */

    private fun createEqualizerProviders(context: Context, purchasedEffects: Set<Long>): List<EffectInfo2<FilterGraphProvider>> {
        // Filtering the entries and rebuilding a map keeps table order and drops any purchased id
        // that is not an equalizer id, such as 101; ids that appear in no table are simply
        // ignored.
        val effects = equalizerEffects
            .entries
            .filter { entry -> entry.key in purchasedEffects }
            .associate { it.key to it.value }
        // Creates one new provider per licensed descriptor on every call: with purchasedEffects
        // {301, 305} this yields providers for "baritone", then "robot".
        return effects.values.map {
            EqualizerEffectProvider(context, it)
        }
    }

    @JvmStatic
    fun getEqualizerEffects(context: Context): List<EffectInfo2<FilterGraphProvider>> {
        val tariff = EditorLicenseManager.license
        return createEqualizerProviders(context, tariff.postProcessingEffects)
    }

    /*
     * Speed effects api
     */

    private fun createSpeedProviders(context: Context, purchasedEffects: Set<Long>): List<EffectInfo2<Effect>> {
        val effects = speedEffects
            .entries
            .filter { entry -> entry.key in purchasedEffects }
            .associate { it.key to it.value }
        // Sorting overrides table order: with both 201 and 202 licensed, "slow_motion" comes
        // before "rapid" because the comparator is descending, so SlowMotionEffect's provider
        // comes first.
        return effects.values
                .sortedWith(ResourceNameComparator())
                .map { SpeedEffectProvider(context, it) }
    }

    @JvmStatic
    fun getSpeedEffects(context: Context): List<EffectInfo2<Effect>> {
        val tariff = EditorLicenseManager.license
        return createSpeedProviders(context, tariff.postProcessingEffects)
    }

    /*
     * Visual effects api
     */
    private fun createVisualProviders(context: Context, purchasedEffects: Set<Long>): List<EffectInfo2<Effect>> {
        // Uses the same license filter as the other tables; the resulting providers follow visual
        // table order from 101 to 126.
        val effects = visualEffects
            .entries
            .filter { entry -> entry.key in purchasedEffects }
            .associate { it.key to it.value }
        return effects.values.map { FxEffectProvider(context, it) }
    }

    fun getEffectIdByClass(clazz: Class<*>): Long {
        // Compares Class objects exactly, so a subclass of a listed class does not match; for
        // example, SlowMotionEffect::class.java gives 202. Only the visual, speed and equalizer
        // tables are merged here, so a transition class yields -1, like any unknown class.
        return (visualEffects + speedEffects + equalizerEffects).entries
            .find {
                it.value.clazz == clazz
            }
            ?.key ?: -1
    }

    fun getResourceNames(): List<String> {
        // Returns the list built once at initialization rather than a fresh one; it is also the
        // default argument of getEnabledVisualEffects.
        return resourceNames
    }

    fun getTransitionEffects(context: Context): List<TransitionEffectProvider<Effect>> {
        return transitionEffects.entries.map {
            // Each transition descriptor gets its own provider, in table order from 401 to 410,
            // and no license check is made. The same value, computed from 500 by
            // TimeUnits.microsToMillisExact and converted to Float, is passed to every provider.
            TransitionEffectProviderImpl(context, TimeUnits.microsToMillisExact(500L).toFloat(), it.value)
        }
    }

    // Orders descriptors by resource identifier, descending
    class ResourceNameComparator: Comparator<EffectDescriptor<*>> {

        /**
         * The arguments are swapped so compareValues gives the reverse of natural String order.
         * For example, compare("rapid", "slow_motion") evaluates compareValues("slow_motion",
         * "rapid"), which is positive, so "rapid" sorts after "slow_motion".
         */
        override fun compare(a: EffectDescriptor<*>, b: EffectDescriptor<*>): Int = compareValues(b.resourceIdentifier, a.resourceIdentifier)

    }
}
