package com.smart.one_ka_partner_app.models

/**
 * The result of one call: the body of a 2xx reply, or else the error message.
 */
class ApiResponse<T>(val body: T?, val errorMessage: String?)
