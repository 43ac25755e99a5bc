/*
 * Keeps one shared Retrofit instance whose OkHttp client adds a bearer token and JSON headers to
 * each request, with 30-second timeouts. getClient compares the requested token with the one the
 * cached instance was built for. On a mismatch it builds a new OkHttp client and then a new
 * Retrofit; otherwise it returns the cached one. All callers share these fields, so a getClient
 * call with a different token replaces the instance that every later caller receives.
 */
package com.velvilia.driver.network.client

import android.util.Log
import com.velvilia.driver.BuildConfig
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.utils.APICONSTANT
import com.readystatesoftware.chuck.ChuckInterceptor
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private var retrofit: Retrofit? = null
    private var okHttpClient: OkHttpClient? = null

    /**
     * Null until the first getClient call, so that call always builds both objects.
     */
    private var authToken: String? = null

    /**
     * Seconds, used for the connect, read and write timeouts.
     */
    private var REQUEST_TIMEOUT = 30

    /**
     * Example: a first call with token a builds both objects, and a repeat with a reuses both. A
     * call with b builds a new client and, because authToken still holds a at the second check, a
     * new Retrofit too.
     */
    fun getClient(token: String): Retrofit? {
        if(okHttpClient == null || token!=authToken) {
            // authToken stays unchanged here so that retrofit is rebuilt with the new client below
            initOkHttp(token)
            Log.e(ApiClient::class.java.name, "getClient: new okhttp client")
        }else{
            authToken = token
            Log.e(ApiClient::class.java.name, "getClient: old okhttp client")
        }

        if(retrofit == null || token!=authToken) {
            retrofit = Retrofit.Builder()
                .baseUrl(APICONSTANT.BASE_URL_DEV)
                .client(okHttpClient!!)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            authToken = token
            Log.e(ApiClient::class.java.name, "getClient: new instance")
        }else{
            Log.e(ApiClient::class.java.name, "getClient: old instance")
        }
        return retrofit
    }

    /**
     * The interceptor below captures this token, which is why a token change needs a whole new
     * client; a null token would be sent as the text null.
     */
    private fun initOkHttp(accessToken: String?) {

        val httpClient = OkHttpClient().newBuilder()
            .connectTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)

        val loggingInterceptor = HttpLoggingInterceptor()
        // Bodies carry the client secret, phone numbers and codes, so only debug builds log them.
        loggingInterceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        httpClient.addInterceptor(loggingInterceptor)

        // Chuck keeps every request and reply on the device, so only debug builds add it.
        // ContextService must hold an app context before the first getClient call, or !! throws.
        if (BuildConfig.DEBUG) {
            val chuckInterceptor = ChuckInterceptor(ContextService.instance.appContext!!)
            httpClient.addInterceptor(chuckInterceptor)
        }

        // Added last, so the logging and Chuck interceptors see each request before these headers
        // are attached.
        httpClient.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                // addHeader appends rather than replaces, so a call that already sets one of these
                // headers sends it twice.
                val request = original.newBuilder()
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer " + accessToken)
                    .addHeader("Content-Type", "application/json")
                    .build()

                val response = chain.proceed(request)
                //printing time after response
                val receivedAtMillis = response.receivedResponseAtMillis()
                val sentAtMillis = response.sentRequestAtMillis()
                val elapsedMillis = (receivedAtMillis - sentAtMillis).toDouble()
                println("response time : " + elapsedMillis / 1000.0 + " ms")

                if (BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) {
                }

                return response
            }
        })

        okHttpClient = httpClient.build()
    }

}
