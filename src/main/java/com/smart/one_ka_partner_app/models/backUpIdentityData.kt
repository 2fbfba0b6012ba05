package com.smart.one_ka_partner_app.models

/**
 * The login reply's backup_identity; no field of it is read.
 */
class backUpIdentityData
