package com.fenriro.sdk.core.data

/**
 * Gives the directory that the editor's session storage keeps its files in.
 */
interface StorageProvider : CacheDirectoryProvider
