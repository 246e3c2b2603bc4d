/*
 * Turns a play-music API response into a browsable tree or into a failure. Data wins over error: a
 * present data field always yields a tree, an error yields the parser's mapped error, and neither
 * yields UnknownError. The tree has a synthetic root with three levels below it (category, group
 * and channel), and each TrackCategory also holds its parent model.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.audiobrowser.AudioBrowserError
import com.fenriro.sdk.audiobrowser.BrowserResult
import com.fenriro.sdk.audiobrowser.domain.TrackCategory.Type
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.core.cache.Tree
import com.fenriro.sdk.core.cache.Tree.Node

internal class PlayMusicResponseMapper(
    private val apiExceptionParser: SourceFactory,
    private val context: Context
) :
    Fetcher<GetPlayMusicResponse, Tree<TrackCategory>> {
    override fun fetch(params: GetPlayMusicResponse): BrowserResult<Tree<TrackCategory>> {
        return if (params.data != null) {
            // The root has id 0, an empty title and no icon; it only groups the categories and is
            // built locally, not taken from the response.
            val rootCategory = TrackCategory(
                id = 0,
                title = "",
                type = Type.CATEGORY,
                imageUri = Uri.EMPTY,
                parent = null
            )
            val rootTreeNode = Node<TrackCategory>(rootCategory)
            // For example, two categories with three groups each and four channels per group give
            // 1 + 2 + 6 + 24 = 33 nodes.
            params.data.categories.forEach { trackCategoryDTO ->
                val trackCategory = TrackCategory(
                    id = trackCategoryDTO.categoryId,
                    title = trackCategoryDTO.name,
                    type = Type.CATEGORY,
                    imageUri = ResourceIconProvider.randomIconUri(context),
                    parent = rootCategory
                )
                // Categories and groups get a random icon on every call, so their icons can differ
                // between mappings; channels, the leaves, get Uri.EMPTY.
                val venueTreeNode = Node(trackCategory)
                trackCategoryDTO.groups.forEach { trackGroupDTO ->
                    val trackGroup = TrackCategory(
                        id = trackGroupDTO.groupId,
                        title = trackGroupDTO.name,
                        type = Type.GROUPS,
                        imageUri = ResourceIconProvider.randomIconUri(context),
                        parent = trackCategory
                    )
                    val groupTreeNode = Node(trackGroup)
                    trackGroupDTO.channels.forEach { trackChannelDTO ->
                        val trackChannel = TrackCategory(
                            id = trackChannelDTO.channelId,
                            title = trackChannelDTO.name,
                            type = Type.TRACKS,
                            imageUri = Uri.EMPTY,
                            parent = trackGroup
                        )
                        groupTreeNode.addChild(Node(trackChannel))
                    }
                    venueTreeNode.addChild(groupTreeNode)
                }
                rootTreeNode.addChild(venueTreeNode)
            }
            BrowserResult.Data(Tree(rootTreeNode))
        } else if (params.error != null) {
            val apiException = ApiException(text = params.error.text, code = params.error.code)
            val mappedError = apiExceptionParser.create(apiException)
            BrowserResult.Failure(mappedError)
        } else {
            BrowserResult.Failure(AudioBrowserError.UnknownError())
        }
    }
}
