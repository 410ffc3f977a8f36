/*
 * Holds an OAuth provider's configured strings and exposes them as URI objects, building a new URI
 * on every property read.
 */
package com.zenmebex.android.data.configuration

import java.net.URI

class OAuthProvider {
    lateinit var name: String
        internal set
    /**
     * Stays -1 until assigned.
     */
    var id: Int = -1
    internal lateinit var client_id: String
    internal var authentication_url: String? = null
    internal var authorization_url: String? = null
    internal var logo_url: String? = null

    val clientId: String
        get() = this.client_id

    val authenticationUrl: URI
        get() = URI(this.authentication_url)

    val authorizationUrl: URI
        get() = URI(this.authorization_url)

    val logoUrl: URI?
        get() {
            // Null or blank text yields null instead of a URI.
            return logo_url.run {
                if(this.isNullOrBlank()) {
                    null
                } else {
                    URI(this)
                }
            }
        }
}
