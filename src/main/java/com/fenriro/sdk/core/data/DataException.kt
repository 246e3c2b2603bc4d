/*
 * Exception that carries only a message; no cause can be attached.
 */
package com.fenriro.sdk.core.data

class DataException(msg: String) : Exception(msg)
