/*
 * Adds an analytics reporter to AppAnalytics when the given license allows collection, then
 * reports the editor-init event in every case.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.ParamListener
import com.fenriro.sdk.core.analytics.AppAnalytics
import com.fenriro.sdk.core.data.SessionStorage
import com.fenriro.sdk.token.storage.license.EditorLicense
import com.fenriro.sdk.ve.flow.analytics.AnalyticsEvent
import com.fenriro.sdk.ve.flow.analytics.AnalyticsReporter
import org.koin.core.scope.Scope

internal suspend fun licenseCheck(scope: Scope, license: EditorLicense) {
    if (license.collectAnalytics) {
        // Built from the scope's ParamListener and SessionStorage.
        AppAnalytics.add(
            AnalyticsReporter(
                sender = scope.get<ParamListener>(),
                sessionSerializer = scope.get<SessionStorage>()
            )
        )
    }
    // This event is sent even when collection is off. In that case no reporter is added here.
    AppAnalytics.report(AnalyticsEvent.EditorInit)
}
