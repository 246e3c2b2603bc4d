/*
 * Inspects URIs: it maps file and content URIs to a filesystem path or display name, classifies
 * them as file or network URLs, and tests for null or Uri.EMPTY with contracts that let callers
 * smart-cast. Content lookups query the ContentResolver for a single column and read the first
 * row, returning null when there is none.
 */
package com.fenriro.sdk.core.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.webkit.URLUtil
import androidx.core.net.toFile
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

fun Uri.getFilePath(context: Context): String? {
    if (this == Uri.EMPTY) return null
    try {
        // A URI without a scheme, such as a bare relative path, yields null.
        val scheme = scheme ?: return null
        return when (scheme) {
            ContentResolver.SCHEME_FILE -> this.toFile().absolutePath
            ContentResolver.SCHEME_CONTENT -> {
                context.contentResolver
                    .query(this, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                    ?.use {
                        if (it.moveToFirst()) {
                            it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA))
                        } else null
                    }
            }
            else -> null
        }
    } catch (e: SecurityException) {
        // A query the caller lacks permission for ends here and yields null.
        Log.e("getFilePath", "Permissions error", e)
        return null
    }
}

fun Uri.isFileUri() = URLUtil.isFileUrl(toString())

fun Uri.getDisplayName(context: Context): String? {
    return when (scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            context.contentResolver
                .query(this, arrayOf(MediaStore.MediaColumns.TITLE), null, null, null)
                ?.use {
                    if (it.moveToFirst()) {
                        // Index 0 is the title column, the only one requested.
                        it.getString(0)
                    } else null
                }
        }
        ContentResolver.SCHEME_FILE -> toFile().nameWithoutExtension
        else -> null
    }
}

fun Uri.isNetworkUri(): Boolean = URLUtil.isNetworkUrl(toString())

@OptIn(ExperimentalContracts::class)
fun Uri?.isNotEmptyUri(): Boolean {
    contract {
        // Lets the compiler treat the receiver as non-null after a true result.
        returns(true) implies (this@isNotEmptyUri != null)
    }

    return this != null && this != Uri.EMPTY
}

@OptIn(ExperimentalContracts::class)
fun Uri?.isEmptyUri(): Boolean {
    contract {
        returns(false) implies (this@isEmptyUri != null)
    }

    return this == null || this == Uri.EMPTY
}
