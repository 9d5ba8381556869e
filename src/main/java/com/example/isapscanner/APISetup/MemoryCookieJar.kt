package com.example.isapscanner.APISetup

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Custom implementation of [CookieJar] that keeps HTTP cookies in memory
 * for the lifetime of this instance.
 */
class MemoryCookieJar : CookieJar {
    // In-memory storage for cookies.
    private val cookies = mutableListOf<Cookie>()

    /**
     * Saves cookies received in server responses.
     * Implementation clears existing cookies and adds new ones from the response.
     *
     * @param url The URL from which the cookies were received (unused in this implementation)
     * @param cookieList List of cookies received in the server response
     */
    override fun saveFromResponse(url: HttpUrl, cookieList: List<Cookie>) {
        // Replace the stored cookies with the ones from this response.
        cookies.clear()
        // Each response replaces every stored cookie, whatever its host, path or expiry. An empty
        // list leaves the jar empty, and the next request then sends no cookies.
        cookies.addAll(cookieList)
    }

    /**
     * Loads cookies to be sent with outgoing requests.
     * Returns all stored cookies regardless of the target URL.
     *
     * @param url The URL to which the cookies will be sent (unused in this implementation)
     * @return List of cookies to be included in the request
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Return all stored cookies for any outgoing request.
        return cookies
    }
}
