/*
 * Bottom sheet where the user picks a pip layout and then one of the actions of the checked
 * layout. It shares CameraViewModel with its host through Koin. One observer of getPipLayouts
 * feeds both adapters, so the action list always follows the checked layout. Taps go back to the
 * view model: layout taps cast the AlertGroup to PipLayoutMode, and action taps cast the AlertItem
 * to PipAction.
 */
package com.fenriro.sdk.pip.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.pip.R
import com.fenriro.sdk.camera.viewmodel.CameraViewModel
import com.fenriro.sdk.camera.domain.AlertGroup
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ar.handler.PipAction
import com.fenriro.sdk.ar.handler.PipLayoutMode
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class PipSettingsFragment : BottomSheetDialogFragment() {

    private val viewModel: CameraViewModel by sharedViewModel()

    private val layoutAdapter = PipLayoutsAdapter {
        // Every group delivered here must be a PipLayoutMode, or the cast throws.
        viewModel.selectPipLayout(it as PipLayoutMode)
    }

    private val actionsAdapter = PipActionsAdapter {
        // Likewise, every action item must be a PipAction.
        viewModel.applyPipAction(it as PipAction)
    }

    companion object {
        fun create() = PipSettingsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pip_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        observeLayouts()
    }

    private fun setupRecyclerViews() {
        requireView().apply {
            findViewById<RecyclerView>(R.id.pipSettingActionsRecyclerView).apply {
                adapter = actionsAdapter
                // With no item animator, changes such as the border moving to another layout
                // appear at once, without animation.
                itemAnimator = null
            }
            findViewById<RecyclerView>(R.id.pipSettingLayoutRecyclerView).apply {
                adapter = layoutAdapter
                itemAnimator = null
            }
        }
    }

    private fun observeLayouts() {
        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed, even
        // if the fragment itself lives on.
        viewModel.getPipLayouts().observe(viewLifecycleOwner) {
            // Actions of the checked layout, or none when no layout is checked
            val actions = it.find { it.checked }?.let { checkableGroup -> checkableGroup.data?.items?.toList() }
                ?: emptyList()
            actionsAdapter.submitList(actions)
            // map hands ListAdapter a new list instance; resubmitting the same instance would
            // skip the diff.
            layoutAdapter.submitList(it.map { item -> CheckableData<AlertGroup>(item.data, item.checked) })
        }
    }
}
