/*
 * Shows aspect settings in a RecyclerView list with stable ids, draws a border around the icon of
 * the checked item and passes tapped settings to onSettingsClicked. Each holder sets its click
 * listener once, and that listener reads the settings that bind stored in the row's tag.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.BaseViewHolder
import com.fenriro.sdk.core.uikit.extensions.setOnClick
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.resources4.R.layout as LayoutIds
import com.fenriro.sdk.resources4.R.id as ViewIds
import com.fenriro.sdk.veui.data.aspect.AspectSettings

internal class AspectSettingsAdapter(
    private val onSettingsClicked: (AspectSettings) -> Unit,
) : ListAdapter<CheckableData<AspectSettings>, BaseViewHolder<CheckableData<AspectSettings>>>(AspectSettingsDiffCallback.getCallback()) {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id is the hash of the settings alone, so the checked flag does not change it.
        return getItem(position).data.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CheckableData<AspectSettings>> {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_aspect_settings, parent, false)
        // Every view type gets the same layout and holder.
        return AspectSettingsViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<CheckableData<AspectSettings>>, position: Int) {
        holder.bind(getItem(position))
    }

    inner class AspectSettingsViewHolder(view: View) : BaseViewHolder<CheckableData<AspectSettings>>(view) {

        init {
            // Set once per holder; the tag is read at click time, so the click reports the
            // settings bound most recently, and a missing tag is ignored.
            itemView.findViewById<LinearLayout>(ViewIds.aspectSettingsParent).setOnClick {
                (it.tag as? AspectSettings)?.let { settings -> onSettingsClicked(settings) }
            }
        }

        override fun bind(data: CheckableData<AspectSettings>) {
            with(data.data) {
                itemView.findViewById<BorderedImageView>(ViewIds.aspectSettingsImage).apply {
                    // Only the checked item gets a border.
                    drawBorder = data.checked
                    setImageResource(iconRes)
                }
                itemView.findViewById<TextView>(ViewIds.aspectSettingsDescription).apply {
                    // A text resource of zero means there is no description, so the view is hidden
                    // and setText is skipped.
                    visibility = if (textRes != 0) View.VISIBLE else View.GONE

                    if (textRes != 0) {
                        setText(textRes)
                    }
                }
                // Stored here for the click listener that was set up in init.
                itemView.findViewById<LinearLayout>(ViewIds.aspectSettingsParent).tag = this
            }
        }
    }
}
