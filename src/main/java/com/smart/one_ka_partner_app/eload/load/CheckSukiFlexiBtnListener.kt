/*
 * A shared click listener object whose handler takes no action.
 */
package com.smart.one_ka_partner_app.eload.load

import android.view.View

internal object CheckSukiFlexiBtnListener: View.OnClickListener {
    override fun onClick(view: View?) {

    }
}
