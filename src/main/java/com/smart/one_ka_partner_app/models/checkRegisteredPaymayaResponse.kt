package com.smart.one_ka_partner_app.models

/**
 * Reply of checkPayMayaRegisteredStatus; no field of it is read.
 */
class checkRegisteredPaymayaResponse
