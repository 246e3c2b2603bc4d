/*
 * Java-side form of a Kotlin suspend function that consumes one exported video.
 */
package com.fenriro.sdk.export;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SuspendSink {

    Object write(ExportedVideo result, Continuation<? super Unit> continuation);

}
