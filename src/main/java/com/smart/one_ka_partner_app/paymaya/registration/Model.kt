/*
 * Pairs four tutorial screens, in declaration order, with the layout resource each one carries in
 * layoutResId.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import com.smart.one_ka_partner_app.R

enum class Model constructor(val layoutResId: Int) {
    RED(R.layout.video_selfie_tuts_1),
    BLUE(R.layout.video_selfie_tuts_2),
    GREEN(R.layout.video_selfie_tuts_3),
    YELLOW(R.layout.video_selfie_tuts_4)
}
