/*
 * Runs the cover-image screen over the editor: the user either scrubs a thumbnail strip that seeks
 * the shared view model's player, or imports a gallery photo, which disables the strip. Done asks
 * the view model to confirm the photo and only then starts observing its result state, whose
 * outcomes drive the wait overlay and the done button and, on success, hand the resulting URI to
 * the VideoSourceSelector found in onAttach. Back presses go through handleBack first. The player
 * is set up when the view is created and released when it is destroyed or an export is cancelled.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.media.ImageLoader
import com.fenriro.sdk.core.media.setOnThrottledClickListener
import com.fenriro.sdk.core.ui.BaseLayoutFragment
import com.fenriro.sdk.core.ui.ConsumableValue
import com.fenriro.sdk.core.ui.VisibilityListener
import com.fenriro.sdk.core.ui.extensions.hasPermissions
import com.fenriro.sdk.core.ui.extensions.showSnackbar
import com.fenriro.sdk.core.ui.extensions.storagePermissions
import com.fenriro.sdk.core.ui.extensions.toMediatorLiveData
import com.fenriro.sdk.editor.R
import com.fenriro.sdk.editor.model.EditorResult
import com.fenriro.sdk.veui.data.VideoSourceSelector
import com.fenriro.sdk.veui.ui.ErrorReason
import com.fenriro.sdk.veui.ui.ExportListener
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import kotlinx.android.synthetic.main.fragment_extended_cover_image.*
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class ExtendedCoverImageFragment : BaseLayoutFragment(), ExportListener, VisibilityListener {

    @get:LayoutRes
    override val layoutId = R.layout.fragment_extended_cover_image

    // Shared with the hosting activity
    private val viewModel by sharedViewModel<CoverImageViewModel>()
    private val presenter by inject<ImageLoader> { parametersOf(this) }
    /**
     * Parent fragment or host that receives the chosen source, reset and dismiss calls; it stays
     * null when neither implements VideoSourceSelector, and every use is a safe call, so those
     * buttons then do nothing.
     */
    private var callback: VideoSourceSelector? = null
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment starts; a null URI, as when the picker is closed without a choice, is
     * ignored.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { onGalleryPhotoChosen(it) } }

    /**
     * One instance is kept so that handleBack removes the very observer the done button added.
     */
    private val resultObserver by lazy(LazyThreadSafetyMode.NONE) {
        Observer<ConsumableValue<EditorResult>> { value ->
            when (val result = value.consume()) {
                is EditorResult.Success -> {
                    showWaitDialog(false)
                    callback?.setSource(result.uri)
                }
                is EditorResult.Pending -> {
                    extendedCoverImageWaitDialog.setText(R.string.cover_progress_text)
                    showWaitDialog(isVisible = true)
                }
                is EditorResult.Cancelled -> {
                    extendedCoverImageDoneButton.isEnabled = true
                    showWaitDialog(isVisible = false)
                }
                is EditorResult.Idle -> {
                    // Idle after a confirmation is treated as a failure: the button is re-enabled
                    // for a retry and the cover error is shown.
                    extendedCoverImageDoneButton.isEnabled = true
                    showWaitDialog(isVisible = false)
                    showSnackbar(extendedCoverImageParentView, R.string.err_cover_image)
                }
                // A null from consume() leaves the screen unchanged.
                null -> Unit
            }
        }
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Falling through disables this callback and takes this screen away, as the other
            // screens over the editor do: the editor under it, still started, would otherwise take
            // the press as its own. The editor comes back as after those screens, its preview playing.
            if (!handleBack()) {
                isEnabled = false
                (parentFragmentManager.findFragmentByTag("EditorFragment") as? BaseLayoutFragment)?.onLayoutReady()
                parentFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Passes the picker's index on to the view model's thumb loading and its time, in
     * milliseconds, on to the player's seek.
     */
    private val thumbnailCallback = object : ThumbnailPickerView.ThumbnailCallback {
        override fun onIndexChanged(index: Int) {
            viewModel.loadThumbs(index)
        }

        override fun onTimeChanged(positionMs: Long) {
            viewModel.seek(positionMs)
        }
    }

    override val insetsTargets: Sequence<View>
        get() = sequenceOf(extendedCoverImageParentView)

    /**
     * Returns true when back was consumed: while a confirmation is pending it resets the state and
     * stops observing, so a later result no longer touches the screen; otherwise it clears any
     * imported photo and returns false, letting the back callback close the screen.
     */
    fun handleBack(): Boolean =
        if (viewModel.getState().value?.value == EditorResult.Pending) {
            viewModel.resetState()
            viewModel.getState().removeObserver(resultObserver)
            true
        } else {
            viewModel.resetPhotoUri()
            false
        }

    companion object {
        fun newInstance(): ExtendedCoverImageFragment = ExtendedCoverImageFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host, so a nested screen reports to its parent even if
        // the activity also implements the interface.
        callback = when {
            parentFragment is VideoSourceSelector -> parentFragment as VideoSourceSelector
            host is VideoSourceSelector -> host as VideoSourceSelector
            else -> {
                // A null host means the fragment is not attached; otherwise the host simply lacks
                // the interface.
                val message = host?.run { "Can not get ${VideoSourceSelector::class.java.simpleName} callback" } ?: "Fragment not attached to host"
                Log.wtf(ExtendedCoverImageFragment::class.java.simpleName, message)
                null
            }
        }

        // Bound to this fragment's lifecycle, so the callback is active only while the fragment is
        // at least started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the release in onDestroyView, so each view gets its own player setup on its
        // surface holder.
        viewModel.initPlayer(extendedCoverImageSurfaceView.holder)

        bindButtons()
        observeData()
    }

    private fun bindButtons() {
        val delegate = viewModel.getActionHandler()
        extendedCoverImageDoneButton.setOnThrottledClickListener(delegate) {
            // Disabled at once so a second tap cannot confirm twice; the result observer
            // re-enables it on cancel or failure.
            extendedCoverImageDoneButton.isEnabled = false
            viewModel.confirmPhoto()
            // Observing on every press is harmless: LiveData ignores the same observer added again
            // with the same owner, and it is dropped with the view.
            viewModel.getState().observe(viewLifecycleOwner, resultObserver)
        }
        extendedCoverImageCancelButton.setOnThrottledClickListener(delegate) {
            callback?.reset()
        }
        extendedCoverImageChooseGalleryButton.setOnThrottledClickListener(delegate) {
            // Without storage permission the gallery is not opened and the selector is asked to
            // dismiss instead.
            if (requireActivity().hasPermissions(storagePermissions)) {
                openGallery()
            } else {
                callback?.onDismiss()
            }
        }
        extendedCoverImageDeleteCoverButton.setOnThrottledClickListener(delegate) {
            viewModel.resetPhotoUri()
        }
        extendedCoverImageThumbnailPicker.actionCallback = thumbnailCallback
    }

    private fun observeData() {
        // Uri.EMPTY means no photo: the delete controls then hide and the thumbnail picker is
        // enabled; any other URI shows the controls and disables the picker.
        viewModel.getPhotoUri().toMediatorLiveData().observe(viewLifecycleOwner) { imageUri ->
            val photoSelected = imageUri != Uri.EMPTY
            extendedCoverImageDeleteCoverButton.isVisible = photoSelected
            extendedCoverImageDeleteCoverBackground.isVisible = photoSelected
            presenter.loadImage(extendedCoverImageExternalPhoto, imageUri, enqueueRecreate = true)
            extendedCoverImageThumbnailPicker.isEnabled = !photoSelected
        }

        viewModel.getThumbs().toMediatorLiveData().observe(viewLifecycleOwner) { meta ->
            extendedCoverImageThumbnailPicker.setThumbsMeta(meta)
        }

        // launchWhenStarted pauses collection while the view is below started, and collectLatest
        // drops work on an older thumbs list once a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.getThumbsFlow().collectLatest { thumbs ->
                extendedCoverImageThumbnailPicker.setThumbs(thumbs)
            }
        }

        // Only a non-null consumed message is shown.
        viewModel.getError().toMediatorLiveData().observe(viewLifecycleOwner) {
            it?.consume()?.let { message ->
                showSnackbar(extendedCoverImageParentView, message)
            }
        }
    }

    private fun openGallery() {
        galleryLauncher.launch("image/*")
    }

    private fun onGalleryPhotoChosen(uri: Uri) {
        // A false result is reported as an unsupported file.
        if (!viewModel.importPhoto(uri, requireContext().contentResolver)) {
            showSnackbar(extendedCoverImageParentView, R.string.err_file_not_supported)
        }
    }

    /**
     * The done button is always the inverse of the overlay, so it cannot be pressed while the
     * overlay shows.
     */
    private fun showWaitDialog(isVisible: Boolean) {
        extendedCoverImageDoneButton.isEnabled = !isVisible
        extendedCoverImageWaitDialog.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Restores the editable state after a failed export: controls are re-enabled, the player is
     * set up again on the same surface, released first only when permission was missing, the photo
     * is cleared and the surface hidden by onCancel is shown again.
     */
    override fun onError(reason: ErrorReason) {
        extendedCoverImageThumbnailPicker.refreshLayout()
        extendedCoverImageDoneButton.isEnabled = true
        extendedCoverImageThumbnailPicker.isEnabled = true

        if (reason == ErrorReason.NO_PERMISSION) {
            viewModel.release(extendedCoverImageSurfaceView.holder)
        }

        viewModel.initPlayer(extendedCoverImageSurfaceView.holder)
        viewModel.resetPhotoUri()
        extendedCoverImageSurfaceView.isVisible = true
    }

    /**
     * Done stays disabled until onError or a later result re-enables it.
     */
    override fun onCancel() {
        extendedCoverImageSurfaceView.isVisible = false
        viewModel.release(extendedCoverImageSurfaceView.holder)
        extendedCoverImageDoneButton.isEnabled = false
    }

    /**
     * Becoming visible opens the gallery straight away; becoming hidden does nothing.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            openGallery()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the initPlayer in onViewCreated for the same surface holder.
        viewModel.release(extendedCoverImageSurfaceView.holder)
    }
}
