package com.fenriro.sdk.editor.model

/**
 * One page of a paged list: where it starts, how many items exist in all and how many it holds.
 */
data class Pagination(val offset: Int, val totalCount: Int, val count: Int)
