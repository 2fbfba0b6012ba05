/*
 * Wraps one GenerateMoneyCodeDetailsNew in a data property that can be reassigned.
 */
package com.smart.one_ka_partner_app.models

data class GenerateMoneyCodeNew(
    var data: GenerateMoneyCodeDetailsNew
)
