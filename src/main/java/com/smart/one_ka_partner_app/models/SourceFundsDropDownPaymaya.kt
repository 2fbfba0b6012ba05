/*
 * Holds a single nullable name, the only value of one dropdown option.
 */
package com.smart.one_ka_partner_app.models

data class SourceFundsDropDownPaymaya(
  val name: String?
)
