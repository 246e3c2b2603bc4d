package com.fenriro.sdk.arcloud.data.source.model

import com.fenriro.sdk.effects.util.FileNameUtils

internal fun RemoteEffect.toArEffect(): ArEffect {
    val fileName = FileNameUtils.getFileNameWithoutExtension(url)

    return ArEffect(
        id = fileName.hashCode(),
        name = fileName,
        uri = url,
        preview = preview,
        eTag = eTag,
        default = false,
        typeId = 1001,
        // a missing type or the literal "null" becomes an empty string
        arType = arType.takeIf { it != null } ?.takeIf { it != "null" } ?: "",
    )
}
