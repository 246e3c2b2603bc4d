/*
 * Implements ImageLoader on top of Glide, routing every load through one request manager chosen at
 * construction from the fragment, view or context supplied. Each load method builds RequestOptions
 * for transforms, size, placeholder and caching, then applies them to a request into an ImageView,
 * except loadBitmap, which blocks for a decoded bitmap. The two private listeners forward Glide's
 * ready and failure events to caller lambdas while letting Glide still display the result.
 */
package com.fenriro.sdk.veui.data

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.resources4.R.drawable as DrawableIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.signature.ObjectKey

class GlideImageLoader(
    context: Context? = null,
    view: View? = null,
    fragment: Fragment? = null
) : ImageLoader {

    /**
     * Checked in order, so a fragment wins over a view and a view over a context, and requests
     * follow the lifecycle of the one chosen. If all three are null, context!! throws at
     * construction.
     */
    private val glideRequestManager = when {
        fragment != null -> Glide.with(fragment)
        view != null -> Glide.with(view)
        context is FragmentActivity -> Glide.with(context)
        context is Activity -> Glide.with(context)
        else -> Glide.with(context!!)
    }

    override fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholder: Int?,
        height: Int?,
        centerCrop: Boolean,
        cornerRadius: Int,
        noCache: Boolean,
    ) {
        val options = RequestOptions()

        // The branches are exclusive: centerCrop yields a circle and ignores cornerRadius, a
        // positive radius gives rounded corners, and otherwise CENTER_INSIDE fits the whole image
        // while any other scale type fills the view.
        if (centerCrop) {
            options.transform(CenterCrop(), CircleCrop())
        } else if (cornerRadius > 0) {
            options.transform(CenterCrop(), RoundedCorners(cornerRadius))
        } else {
            options.transform(if (view.scaleType == ImageView.ScaleType.CENTER_INSIDE) CenterInside() else CenterCrop())
        }

        height?.also {
            // A single size sets both target dimensions, so height 200 loads a 200 by 200 image.
            options.override(it)
        }

        placeholder?.also {
            options.placeholder(it)
        }

        if (noCache) {
            // Skipping both caches makes every call read the uri again, so content replaced behind
            // the same uri is picked up.
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
            options.skipMemoryCache(true)
        }

        glideRequestManager
            .load(uri)
            .apply(options)
            .into(view)
    }

    override fun loadBitmap(uri: Uri, noCache: Boolean): Bitmap {
        val requestOptions = RequestOptions()
        if (noCache) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
            requestOptions.skipMemoryCache(true)
        }
        // get() blocks the calling thread until the bitmap is decoded and throws if the load
        // fails; Glide rejects this call on the main thread.
        return glideRequestManager.asBitmap().load(uri).apply(requestOptions).submit().get() as Bitmap
    }

    override fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        placeholder: Int?,
        height: Int?,
        centerCrop: Boolean,
        onResourceReady: (Drawable) -> Unit,
        onFailed: () -> Unit,
        imagePlaceholderResId: Int,
    ) {
        val options = RequestOptions()

        // Here centerCrop picks a circle crop; otherwise the image is center-cropped to fill the
        // view.
        options.transform(if (centerCrop) CircleCrop() else CenterCrop())

        height?.also {
            options.override(it)
        }

        (placeholder ?: imagePlaceholderResId.takeIf { it != 0 })?.also {
            // placeholder wins when given; otherwise imagePlaceholderResId is used unless it is 0,
            // so null with 0 leaves no placeholder.
            options.placeholder(it)
        }

        // A copy at 1% of full size loads alongside and shows until the full image arrives.
        glideRequestManager
            .load(uri)
            .apply(options)
            .thumbnail(0.01f)
            .listener(DrawableCallbackListener(onFailed, onResourceReady))
            .into(view)
    }

    override fun loadImageWithCallback(
        view: ImageView,
        uri: Uri,
        onResourceReady: (Drawable) -> Unit
    ) {
        // The GIF placeholder shows while loading, and with cross-fade enabled it fades out as the
        // loaded drawable fades in.
        val options = RequestOptions().placeholder(DrawableIds.ic_gif_placeholder)
        val animationFactory = DrawableCrossFadeFactory.Builder().apply {
            setCrossFadeEnabled(true)
        }.build()

        glideRequestManager
            .load(uri)
            .apply(options)
            .transition(withCrossFade(animationFactory))
            .listener(DrawableReadyListener(onResourceReady))
            .into(view)
    }

    override fun loadImageSized(view: ImageView, uri: Uri, cacheKey: Boolean, width: Int, height: Int) {
        // The Boolean cacheKey becomes the cache signature, so the same uri and size are cached
        // separately for true and false.
        glideRequestManager
            .load(uri)
            .apply(RequestOptions().signature(ObjectKey(cacheKey)).override(width, height))
            .into(view)
    }

    private class DrawableCallbackListener(
        private val onFailed: () -> Unit,
        private val onResourceReady: (Drawable) -> Unit
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            onResourceReady.invoke(resource)
            // Returning false lets Glide still set the drawable into the view after the callback
            // runs.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            onFailed.invoke()
            // Returning false keeps Glide's usual failure handling on the target after onFailed
            // runs.
            return false
        }
    }

    private class DrawableReadyListener(
        private val onResourceReady: (Drawable) -> Unit
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Only GIF resources reach the callback. Any other drawable is still shown in
            // the view, with no callback.
            if (resource is GifDrawable) {
                onResourceReady.invoke(resource)
            }
            return false
        }

        /**
         * Failures never reach the caller; Glide handles them as usual.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ) = false
    }
}
