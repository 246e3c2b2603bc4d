/*
 * Resolving this definition yields Unit; its only effect is to launch a coroutine that waits on
 * EditorLicenseManager and then runs licenseCheck with the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.AppDispatchers
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI definition that starts a license check once [EditorLicenseManager] is initialized.
 */
internal object LicenseCheckDefinition : Function2<Scope, ParametersHolder, Unit> {
    override fun invoke(scope: Scope, parmHolder: ParametersHolder) {
        launchLicenseCheck(scope, parmHolder)
    }

    private fun launchLicenseCheck(scope: Scope, parmHolder: ParametersHolder) {
        // invoke returns before the check runs, because GlobalScope.launch does not wait and ties
        // the coroutine to no scope's lifetime.
        GlobalScope.launch(AppDispatchers.getIoDispatcher()) {
            EditorLicenseManager.doWhenInitialized { licenseCheck(scope, it) }
        }
    }
}
