package com.smart.one_ka_partner_app.repositories

import android.content.Context

/**
 * Base for fetching the e-wallet access token: the session's Bearer token is sent, and no
 * Paymaya-Access-Token, which does not exist yet.
 */
open class SessionPaymayaAccessTokenRepository(context: Context) : SessionPaymayaNoneTokenRepository(context)
