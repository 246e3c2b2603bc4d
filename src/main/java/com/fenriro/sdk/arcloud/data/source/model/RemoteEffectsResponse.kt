package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteEffectsResponse(
    @Json(name = "effects") val effects: List<RemoteEffect>,
)
