/*
 * Routes the bills-payment subscription status to one of three outcomes. Approved swaps the
 * pay-bill icon and opens the billers screen, pending shows a blocking dialog, and any other
 * value, including null, opens the registration dialog.
 */
package com.smart.one_ka_partner_app.dashboard

import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.billers.BillersBaseActivity
import org.jetbrains.anko.startActivity

class SubscribeUiStatusObserver (val outer : DashboardFragment) : Observer<String> {

    override fun onChanged(status: String?) {
        when (status) {
            "approved" -> {
                val imgPaybill = outer.view!!.findViewById<ImageView>(R.id.imgPayBill)
                imgPaybill.setImageResource(R.drawable.icon_pay_bill)
                outer.requireActivity().startActivity<BillersBaseActivity>()
            }
            "pending" -> {

                // The dialog is rebuilt and stored on the fragment on each pending status, so the
                // OK listener dismisses whichever instance is current; cancelable(false) leaves
                // that button as the only way out.
                outer.bcPendingStatusDialog = MaterialDialog.Builder(outer.requireActivity())
                    .customView(R.layout.dialog_paybills_pending, false)
                    .cancelable(false).build()

                val btnOkay = outer.bcPendingStatusDialog.findViewById<Button>(R.id.btnOk)
                btnOkay.setOnClickListener(SubscribeUiButtonOkClickListener(this))
                outer.bcPendingStatusDialog.show()
            }
            else -> {
                outer.launchBcRegisterDialog()
            }
        }
    }

}
