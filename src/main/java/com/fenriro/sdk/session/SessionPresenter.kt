/*
 * A SessionTask whose init creates a SessionHolder and calls onExecute, which does nothing.
 */
package com.fenriro.sdk.session

import com.fenriro.sdk.core.data.CacheDirectoryProvider
import com.fenriro.sdk.core.session.SessionTask

class SessionPresenter(sessionParamsProvider: CacheDirectoryProvider) : SessionTask<SessionHolder>(sessionParamsProvider) {

    init {
        SessionHolder()
        onExecute()
    }

    override fun onExecute() { }

}
