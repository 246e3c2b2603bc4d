/*
 * Fetches the SDK token once over HTTP, in the background, as soon as the provider is constructed,
 * and passes it to EditorLicenseManager. The Retrofit client and the TokenFetcher implementation
 * are built lazily, so the network setup first runs inside that coroutine. The raw response goes
 * through tokenMapper before it is stored, and on any exception the error is logged while getToken
 * keeps returning the empty string.
 */
package com.fenriro.sdk.res.strings.token

import android.util.Log
import com.fenriro.sdk.res.strings.DispatcherHolder
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import java.util.concurrent.TimeUnit

/**
 * Fetches remote token from passed [remoteUrl] with usage of [tokenRetrofitClass]
 * implementation and extracts real token using [tokenMapper].
 *
 * Previously fetched token is not cached locally.
 */
class RemoteTokenProvider<T : TokenFetcher> internal constructor(
    private val remoteUrl: String,
    private val tokenRetrofitClass: Class<T>,
    private val tokenMapper: TokenFormatter,
    private val interceptor: Interceptor? = null,
    private val dispatcher: Dispatcher? = null
) : TokenSource {

    private var token: String = ""
        set(value) {
            // There is no equality check here, so every assignment triggers a license update.
            field = value
            CoroutineScope(DispatcherHolder.getIoDispatcher()).launch {
                EditorLicenseManager.updateToken(value)
            }
        }

    private val retrofit by lazy { buildRetrofit() }
    private val tokenApi: T by lazy {
        retrofit.create(tokenRetrofitClass)
    }

    init {
        CoroutineScope(DispatcherHolder.getDefaultDispatcher()).launch {
            try {
                // fetchToken is given this coroutine's continuation directly, so it behaves like a
                // suspend call, and the intrinsic resumes here with its result whether it returns
                // at once or suspends.
                val tokenResponse = suspendCoroutineUninterceptedOrReturn<Any?> { tokenApi.fetchToken(it) }
                val formattedToken = tokenMapper.formatToken(tokenResponse)
                token = formattedToken
            } catch (e: Exception) {
                Log.e(TAG, "Error while downloading token: ${e.message}")
            }
        }
    }

    private fun createHttpClientBuilder(): OkHttpClient.Builder {
        val clientBuilder = OkHttpClient()
            .newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)

        // The optional dispatcher and interceptor are applied only when supplied, and all three
        // timeouts are 10 seconds.
        dispatcher?.let { clientBuilder.dispatcher(it) }
        interceptor?.let { clientBuilder.addInterceptor(it) }

        return clientBuilder
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit
            .Builder()
            .apply {
                client(createHttpClientBuilder().build())
                baseUrl(remoteUrl)
                addConverterFactory(MoshiConverterFactory.create())
            }
            .build()
    }

    /**
     * Returns "" until the background fetch has succeeded.
     */
    override fun getToken(): String = token

    companion object {
        private const val TAG = "RemoteTokenProvider"
    }
}
