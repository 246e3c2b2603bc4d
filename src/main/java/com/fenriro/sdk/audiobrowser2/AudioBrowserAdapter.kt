/*
 * Binds a RecyclerView list of audio categories and tracks, with inline playback, download and
 * validity states for tracks. The adapter picks a view type per item: top-level categories,
 * subcategories and tracks each get their own layout and holder. Each holder stores its bound item
 * in the row's tag, and click and seek listeners set up once at creation read that tag, so they
 * always act on the current item. Track rows start an asynchronous validity check on every bind,
 * and the check is cancelled when the row is rebound or recycled. User actions go out through
 * ActionCallback.
 */
package com.fenriro.sdk.audiobrowser2

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.ChosenItem
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.StorageLocation
import com.fenriro.sdk.core.data.DurationFormat
import com.fenriro.sdk.core.data.FileValidationResult
import com.fenriro.sdk.core.data.UriValidator
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.ui.extensions.layoutInflater
import com.fenriro.sdk.core.ui.extensions.setThrottledClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * minTrackDurationMs is used only when validating local tracks, as the lower duration bound passed
 * to trackDataValidator.
 */
internal class AudioBrowserAdapter constructor(
    val imageLoader: ImageLoader,
    private val actionCallback: ActionCallback,
    private val durationFormatter: DurationFormat,
    private val trackDataValidator: UriValidator,
    private val minTrackDurationMs: Long
) : ListAdapter<ChosenItem, BaseViewHolder<out ChosenItem>>(diffCallback) {

    init {
        // Stable ids let RecyclerView keep row identity across list updates; the ids come from
        // getItemId below.
        setHasStableIds(true)
    }

    /**
     * The id is the item's hashCode widened to Long, so any change to a field that the hash covers
     * gives the row a new id.
     */
    override fun getItemId(position: Int): Long = currentList[position].hashCode().toLong()

    override fun onViewRecycled(holder: BaseViewHolder<out ChosenItem>) {
        super.onViewRecycled(holder)
        // Cancelling here stops a validation started for the old track from changing a row that is
        // about to show another item.
        if (holder is TrackViewHolder) {
            holder.cancelValidation()
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<out ChosenItem>,
        position: Int
    ) {
        // The cast is needed because the holder type is out-projected; it depends on
        // getItemViewType and onCreateViewHolder pairing each item kind with its holder.
        @Suppress("UNCHECKED_CAST")
        (holder as BaseViewHolder<ChosenItem>).bind(currentList[position])
    }

    /**
     * The view type codes are 1 for a track, 2 for a category with no parent and 3 for a category
     * that has one; onCreateViewHolder must use the same codes.
     */
    override fun getItemViewType(position: Int): Int =
        when (currentList[position]) {
            is ChosenItem.Category -> {
                if ((currentList[position] as ChosenItem.Category).trackCategory.hasParent().not()) {
                    2
                } else {
                    3
                }
            }
            is ChosenItem.Track -> 1
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<out ChosenItem> =
        with(parent.context.layoutInflater) {
            // Both category codes use CategoryViewHolder and differ only in layout; any code other
            // than 1, 2 or 3 throws.
            when (viewType) {
                1 -> TrackViewHolder(inflate(R.layout.item_track, parent, false))
                2 -> CategoryViewHolder(inflate(R.layout.item_category, parent, false))
                3 -> CategoryViewHolder(inflate(R.layout.item_subcategory, parent, false))
                else -> throw IllegalArgumentException("Unknown viewType")
            }
        }

    inner class CategoryViewHolder(itemView: View) :
        BaseViewHolder<ChosenItem.Category>(itemView) {
        init {
            itemView.setThrottledClickListener {
                // The item is read from the tag at click time because the holder is reused, and
                // bind replaces the tag each time.
                val category = itemView.tag as? ChosenItem.Category ?: return@setThrottledClickListener
                actionCallback.onCategoryClick(category)
            }
        }

        override fun bind(data: ChosenItem.Category) = with(itemView) {
            // Setting the tag first lets the click listener from init see this category.
            tag = data
            imageLoader.loadImage(
                view = findViewById(R.id.categoryImageView),
                uri = data.trackCategory.imageUri,
                placeholderId = R.drawable.ic_category_placeholder
            )
            findViewById<TextView>(R.id.categoryName).text = data.trackCategory.title
        }
    }

    inner class TrackViewHolder(itemView: View) :
        BaseViewHolder<ChosenItem.Track>(itemView) {

        /**
         * Holds the running validation for the current bind; it is replaced on each validation and
         * nulled by cancelValidation.
         */
        private var validationScope : CoroutineScope? = null

        init {
            bindListeners()
        }

        private fun bindListeners() {
            with(itemView) {
                findViewById<TextView>(R.id.trackUseBtn).setThrottledClickListener {
                    val track = itemView.tag as? ChosenItem.Track ?: return@setThrottledClickListener
                    // Only LOCAL and REMOTE sources lead to a callback; a tap on a track with any
                    // other source does nothing.
                    when (track.durationTrackData.source) {
                        StorageLocation.LOCAL -> actionCallback.onLocalTrackUse(track)
                        StorageLocation.REMOTE -> actionCallback.onRemoteTrackUse(track)
                        else -> Unit
                    }
                }
                // A tap on the row itself, not on the use button, reports a plain track click.
                setThrottledClickListener {
                    val track = itemView.tag as? ChosenItem.Track ?: return@setThrottledClickListener
                    actionCallback.onTrackClick(track)
                }
                findViewById<AppCompatSeekBar>(R.id.trackSeekBar).setOnSeekBarChangeListener(
                    SeekBarListener()
                )
                findViewById<View>(R.id.trackDownloadingCancelButton).setThrottledClickListener {
                    val track = itemView.tag as? ChosenItem.Track ?: return@setThrottledClickListener
                    actionCallback.onTrackCancel(track)
                }
            }
        }

        // Local tracks are checked against the minimum duration; remote tracks are always valid.
        private fun performTrackValidation(durationTrackData: DurationTrackData) {
            // Cancelling the earlier scope ensures that only the latest bind's result can change
            // the row.
            validationScope?.cancel()
            validationScope = CoroutineScope(Dispatchers.Main)
            validationScope?.launch {
                // The check runs on the IO dispatcher, presumably since validating a local URI may
                // access storage, and the result comes back on Main.
                val isValid = withContext(Dispatchers.IO) {
                    when (durationTrackData.source) {
                        // For a local track the result counts as valid only if the validator
                        // returns ACCEPTABLE for the track's uri and the minimum duration.
                        StorageLocation.LOCAL -> trackDataValidator.validate(
                            durationTrackData.uri,
                            minTrackDurationMs
                        ) == FileValidationResult.ACCEPTABLE
                        else -> true
                    }
                }
                // This runs on the Main dispatcher, so the view changes happen on the UI thread.
                setValidityState(isValid = isValid)
            }
        }

        private fun bindTrack(track: ChosenItem.Track) {
            with(itemView) {
                tag = track
                // The use button's tag holds the DurationTrackData, while the click handlers read
                // the ChosenItem.Track from the row's own tag.
                findViewById<TextView>(R.id.trackUseBtn).tag = track.durationTrackData
                findViewById<TextView>(R.id.trackName).text = track.durationTrackData.title
                findViewById<TextView>(R.id.trackDuration).text =
                    durationFormatter.format(track.durationTrackData.durationMs)
            }
        }

        private fun setSelectedState(selected: Boolean) {
            itemView.isActivated = selected
            itemView.findViewById<AppCompatSeekBar>(R.id.trackSeekBar).visibility =
                if (selected) VISIBLE else GONE
        }

        /**
         * While a download runs, the cancel button and the looping animation take the place of the
         * use button, and the animation stops when the download ends.
         */
        private fun setDownloadingState(downloading: Boolean) {
            itemView.findViewById<TextView>(R.id.trackUseBtn).visibility =
                if (downloading) GONE else VISIBLE
            itemView.findViewById<View>(R.id.trackDownloadingCancelButton).visibility =
                if (downloading) VISIBLE else GONE
            with(itemView.findViewById<LottieAnimationView>(R.id.trackDownloadingAnimationView)) {
                visibility = if (downloading) VISIBLE else GONE
                if (downloading) playAnimation() else cancelAnimation()
            }
        }

        /**
         * An invalid track hides its duration and use button, shows the error icon and dims the
         * whole row to 40% alpha.
         */
        private fun setValidityState(isValid: Boolean) {
            itemView.findViewById<TextView>(R.id.trackDuration).visibility =
                if (isValid) VISIBLE else GONE
            itemView.findViewById<ImageView>(R.id.trackErrorImage).visibility =
                if (isValid) GONE else VISIBLE
            itemView.findViewById<TextView>(R.id.trackUseBtn).visibility =
                if (isValid) VISIBLE else GONE
            itemView.findViewById<ConstraintLayout>(R.id.trackItemParentView).alpha =
                if (isValid) 1f else 0.4f
        }

        fun cancelValidation() {
            validationScope?.cancel()
            validationScope = null
        }

        /**
         * The seek bar's max is the track duration in milliseconds, so the progress given here is
         * a position in milliseconds, narrowed to Int.
         */
        fun setProgress2(progress2: Long) {
            itemView.findViewById<AppCompatSeekBar>(R.id.trackSeekBar).progress = progress2.toInt()
        }

        override fun bind(data: ChosenItem.Track) {
            // The row counts as selected while its track plays, and only then is the seek bar
            // visible.
            itemView.isActivated = data.isPlaying
            itemView.findViewById<AppCompatSeekBar>(R.id.trackSeekBar).visibility =
                if (data.isPlaying) VISIBLE else GONE
            itemView.findViewById<AppCompatSeekBar>(R.id.trackSeekBar).max =
                data.durationTrackData.durationMs.toInt()
            bindTrack(data)
            // Resetting to valid first clears a state left by an earlier item on this reused row
            // until the new check returns.
            setValidityState(isValid = true)
            setSelectedState(data.isPlaying)
            // Downloading state is applied after validity, so an active download hides the use
            // button even though validity just showed it.
            setDownloadingState(data.isDownloading)
            // Validation is skipped while the track is playing or downloading, so those rows keep
            // the valid state set above.
            if (!data.isDownloading && !data.isPlaying) performTrackValidation(data.durationTrackData)
        }

        private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so setProgress2 updates do not loop back as seek
                // requests.
                if (fromUser) {
                    actionCallback.onSeekProgress(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                actionCallback.onSeekStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                actionCallback.onSeekStop()
            }
        }
    }

    /**
     * Receives every row action; seek start, progress and stop come from the visible seek bar of
     * the playing track.
     */
    interface ActionCallback {
        fun onSeekStart()
        fun onSeekStop()
        fun onSeekProgress(progress: Long)
        fun onLocalTrackUse(track: ChosenItem.Track)
        fun onRemoteTrackUse(track: ChosenItem.Track)
        fun onCategoryClick(category: ChosenItem.Category)
        fun onTrackClick(track: ChosenItem.Track)
        fun onTrackCancel(track: ChosenItem.Track)
    }

    companion object
}
