package com.example.isapscanner.APISetup

import android.content.Context
import com.example.isapscanner.utils.AppConstants
import java.util.concurrent.TimeUnit
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton object responsible for creating Retrofit and OkHttp instances.
 * Provides a configured instance of APIServers for making network requests.
 */
object API
{
    // Retrofit instance, rebuilt on every call to getAPI.
    private var retrofit: Retrofit? = null
    // OkHttpClient instance, rebuilt on every call to getAPI.
    private var httpClient: OkHttpClient? = null

    /**
     * Creates and returns an instance of APIServers.
     * Configures the network client with timeouts and cookie handling.
     *
     * @param context Not used; the timeout is read from AppConstants.
     * @return An instance of APIServers for making API calls.
     */
    fun getAPI(context: Context): APIServers
    {
        // Reset existing clients so new ones are always created.
        retrofit = null
        // Both fields are cleared here, so the null checks below always pass and every call builds
        // a new client, cookie jar and Retrofit; cookies held by one returned APIServers never
        // reach another.
        httpClient = null

        // Read on each call, so a changed appTimeoutDefault applies to the next APIServers
        // returned.
        val timeout = AppConstants.appTimeoutDefault.toLong()

        // Build the OkHttpClient if it isn't set.
        if (httpClient == null) {
            // Read and connect share one value in seconds; appTimeoutDefault 30 gives 30 s for
            // each.
            httpClient = OkHttpClient.Builder()
                // Configure both read and connect timeouts.
                .readTimeout(timeout, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                // Use custom MemoryCookieJar to keep session cookies across requests.
                .cookieJar(MemoryCookieJar())
                .build()
        }

        // Build the Retrofit instance if it isn't set.
        if (retrofit == null) {
            AppConstants.logD("BaseURL: ", AppConstants.baseURL)
            // Retrofit rejects a base URL whose path doesn't end in "/", so baseURL must end with
            // one.
            retrofit = Retrofit.Builder()
                // Set the base URL which will be combined with endpoint paths.
                .baseUrl(AppConstants.baseURL)
                // Use the configured OkHttpClient for all network requests.
                .client(httpClient!!)
                // Use Gson for JSON serialization/deserialization.
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        // Create and return an implementation of the APIServers interface.
        // Retrofit generates the actual implementation at runtime based on the interface.
        return retrofit!!.create(APIServers::class.java)
    }
}
