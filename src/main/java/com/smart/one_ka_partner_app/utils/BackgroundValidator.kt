/*
 * Highlights one selected layout among a group of option layouts. `setBackground` gives the chosen
 * `view` the enabled drawable and gives every other layout in the list the disabled one. If `view`
 * is not in the list, every layout shows as disabled.
 */
package com.smart.one_ka_partner_app.utils

import android.content.Context
import android.os.Build
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.smart.one_ka_partner_app.R
import org.jetbrains.anko.backgroundDrawable

class BackgroundValidator {

    private val context: Context
    private val view: RelativeLayout
    private val backgroundList: List<RelativeLayout>

    constructor(context: Context, view: RelativeLayout, backgroundList: List<RelativeLayout>) {
        this.context = context
        this.view = view
        this.backgroundList = backgroundList
    }

    fun setBackground() {
        // `!=` calls `equals`, which for views compares identity, so only the exact instance
        // passed as `view` gets the enabled drawable.
        for (rl in backgroundList) {
            // `View.setBackground` needs API 16, so older devices use Anko's `backgroundDrawable`
            // setter. Both branches apply the same drawables.
            if (Build.VERSION.SDK_INT < 16) {
                if (view != rl) {
                    rl.backgroundDrawable =
                        ContextCompat.getDrawable(context, R.drawable.mobile_providers_background_disabled)
                } else rl.backgroundDrawable =
                    ContextCompat.getDrawable(context, R.drawable.mobile_providers_background_enabled)
            } else {
                if (view != rl) {
                    rl.background =
                        ContextCompat.getDrawable(context, R.drawable.mobile_providers_background_disabled)
                } else rl.background =
                    ContextCompat.getDrawable(context, R.drawable.mobile_providers_background_enabled)
            }
        }
    }
}
