/*
 * Carries the editor's launch arguments as a Parcelable: the video ranges and a draft-saving flag
 * that defaults to true.
 */
package com.fenriro.sdk.editor.model

import android.os.Parcelable
import com.fenriro.sdk.editor.info.VideoRangeList
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class EditorArgs(
    val videoRanges: VideoRangeList,
    val saveDrafts: Boolean = true,
): Parcelable
