/*
 * Builds a Koin module that wires together token sources, encrypted token storage, values taken
 * from the license and an OkHttp interceptor. A lookup of the named token string goes through the
 * provider alias to the Firebase-backed source. That source combines the token from local
 * resources, preference storage and an optional Firebase database. Definitions are created on
 * first lookup, except the two marked createdAtStart, which are built when Koin starts.
 */
package com.fenriro.sdk.token.di

import android.content.Context
import com.fenriro.sdk.token.storage.R
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import com.fenriro.sdk.token.prefs.TokenPreference
import com.fenriro.sdk.res.strings.token.FirebaseTokenProvider
import com.fenriro.sdk.res.strings.token.RemoteTokenProvider
import com.fenriro.sdk.res.strings.token.TokenFetcher
import com.fenriro.sdk.res.strings.token.TokenFormatter
import com.fenriro.sdk.res.strings.token.TokenSource
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal class TokenModuleHolder {

    /**
     * With override = false, Koin refuses a second definition with the same type and name instead
     * of replacing the first one.
     */
    private val koinModule = module(createdAtStart = false, override = false) {
        // Empty by default, so no Firebase database is used
        single<String>(named("firebaseVeSdkTargetUrl")) {
            ""
        }

        single<String>(named("fenriroLocalToken")) {
            androidContext().getString(R.string.fenriro_token)
        }

        // The resource of ultimate fenriro token
        single<TokenSource>(
            named("fenriroTokenProvider")
        ) {
            get(named("firebaseTokenProvider"))
        }

        // The resource of the default Fenriro tokens from firebase
        single<TokenSource>(named("firebaseTokenProvider")) {
            val defaultToken: String = get(named("fenriroLocalToken"))
            val tokenPreference: TokenPreference = get()
            // getOrNull returns null instead of throwing when nothing is registered under the
            // name, so the snapshot key and the target URL are both optional.
            val veSdkSnapshotDateKey: String? = getOrNull(named("firebaseVeSdkSnapshot"))
            val veSdkTargetUrl: String? = getOrNull(named("firebaseVeSdkTargetUrl"))

            // A blank URL is turned into null. With the empty default above, no database is opened
            // and the provider receives null.
            val firebaseDb = veSdkTargetUrl?.ifBlank {
                null
            }?.let { targetUrl ->
                Firebase.database(targetUrl)
            }

            FirebaseTokenProvider(
                defaultToken,
                tokenPreference,
                veSdkSnapshotDateKey,
                firebaseDb
            )
        }

        // The resource of the tokens which are fetched from remote
        single<TokenSource>(named("remoteTokenProvider")) {
            // get throws for an unregistered name. Because this single is lazy, that failure only
            // appears when the remote provider is first requested.
            val remoteTokenUrl: String = get(named("remoteTokenUrl"))
            val retrofitClass: Class<TokenFetcher> = get(named("remoteTokenRetrofitClass"))
            val tokenFormatter: TokenFormatter = get(named("remoteTokenMapper"))

            RemoteTokenProvider(
                remoteTokenUrl,
                retrofitClass,
                tokenFormatter
            )
        }

        // The persistent storage of the fenriro token
        factory<TokenPreference> {
            val context: Context = get()
            TokenPreference(context)
        }

        // As a factory, every lookup calls getToken again instead of reusing the first string.
        factory<String>(named("fenriroToken")) {
            val fenriroTokenProvider: TokenSource = get(named("fenriroTokenProvider"))
            fenriroTokenProvider.getToken()
        }

        // createdAtStart forces this value when Koin starts, so the license is read at that point.
        // A null cloud URL becomes an empty string.
        single<String>(named("arEffectsCloudUrl"), createdAtStart = true) {
            EditorLicenseManager.license.arCloudUrl ?: ""
        }

        single<Boolean>(named("licenseSupportsFaceAR")) {
            EditorLicenseManager.license.supportsFaceAR
        }

        single<Int>(named("maxFacesSupported")) {
            EditorLicenseManager.license.maxFaces
        }

        // If the time bomb has expired, the interceptor returns a locally built 400 response with
        // an empty body, and the request never reaches the network. Otherwise the request passes
        // through unchanged.
        single<Interceptor>(named("tokenInterceptor"), createdAtStart = true) {
            Interceptor { chain ->
                //check is the token expired
                if (EditorLicenseManager.isTimeBombExpired()) {
                    Response.Builder()
                        .code(400)
                        .protocol(Protocol.HTTP_2)
                        .message("Token is expired")
                        .request(chain.request())
                        .body(
                            "".toResponseBody()
                        )
                        .build()
                } else {
                    chain.proceed(chain.request())
                }
            }
        }
    }

    fun getModule() = koinModule
}
