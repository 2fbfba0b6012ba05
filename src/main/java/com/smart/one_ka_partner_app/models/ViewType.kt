package com.smart.one_ka_partner_app.models

/**
 * The input a biller form field needs; NULL for a type the app does not know.
 */
enum class ViewType {
    NUMBER, MOBILE_NUMBER, TEXTAREA, OPTIONS, CALENDAR, TEXT, YEAR, MONTH, NULL
}
