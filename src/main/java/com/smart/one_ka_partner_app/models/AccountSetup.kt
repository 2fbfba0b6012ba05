/*
 * Serializable snapshot of an account's onboarding flags, with a derived check for whether setup
 * is finished.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class AccountSetup(
    val isMobileConfirmed : Boolean,
    val hasPin: Boolean,
    val isFirstLogin: Boolean,
    val isOldAccount: Boolean
): Serializable {

    /**
     * Needs all four conditions, so a confirmed account with a PIN that is still on its first
     * login gives false.
     */
    val isDone: Boolean
        get() = isMobileConfirmed && hasPin && !isFirstLogin && !isOldAccount

}
