/*
 * A FileProvider subclass with no behaviour of its own.
 */
package com.smart.one_ka_partner_app.common

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
