package com.fenriro.sdk.token.prefs

import java.util.Date

/**
 * A token kept in [TokenPreference] with the moment it was saved.
 */
internal data class CachedToken(val token: String, val date: Date)
