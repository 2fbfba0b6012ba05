/*
 * Responds to a promo tapped in the promo list by opening one of two dialogs that the fragment
 * holds. A promo with id "0" opens the amount dialog, cleared and then set up for Suki or non-Suki
 * mode. Any other promo fills the confirm dialog with its name, description and the provider logo.
 * The confirm dialog's proceed button checks the optional Suki payment, logs an analytics event,
 * and sends the load through an OTP-threshold flow, a PIN flow or straight through the view model.
 * Both dialogs deselect the adapter item when they are dismissed.
 */
package com.smart.one_ka_partner_app.eload.load

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.analytics.ktx.ParametersBuilder
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.loadWithGlide
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Promo

class PromoSelectCallback(private val fragment: MobilePromoListFragment) : PromosAdapter.OnPromoSelectedCallback {
    override fun onPromoSelect(promo: Promo) {
        // An id of "0" takes the amount-entry path instead of the fixed-price confirm path.
        if (promo.id == "0") {
            fragment.selectedPromo = promo

            // Both fields are cleared so values typed in an earlier opening do not carry over.
            fragment.amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).setText("")
            fragment.amountDialog.findViewById<EditText>(R.id.mobileLoadValue).setText("")
            fragment.amountDialog.findViewById<ImageView>(R.id.imgLogo).loadWithGlide(
                fragment.provider.details.logo, fragment.requireContext()
            )

            fragment.amountDialog.show()

            // The listener is reassigned on every selection, so closing the dialog in any way
            // clears the list highlight.
            fragment.amountDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    fragment.adapter.setItemDeselected()
                    println("amountDialog closed")
                }

            })

            // The Suki flag on the activity decides which setup the fragment applies to the dialog
            // that is already showing.
            when(fragment.mobileLoadActivity.isSuki) {
                true -> {
                    fragment.setupSukiFlexiDialog()
                }
                false -> {
                    fragment.setupFlexiDialog()
                }
            }

        } else {

            // The Suki payment row is visible only in Suki mode.
            if (fragment.mobileLoadActivity.isSuki) {
                fragment.confirmDialog.findViewById<LinearLayout>(R.id.confirmSukiPaymentLayout).show()
            } else {
                fragment.confirmDialog.findViewById<LinearLayout>(R.id.confirmSukiPaymentLayout).gone()
            }

            fragment.confirmDialog.findViewById<EditText>(R.id.confirmSukiPaymentAmount).setText("")
            fragment.confirmDialog.findViewById<TextView>(R.id.name).text = promo.details.name
            fragment.confirmDialog.findViewById<TextView>(R.id.desc).text = promo.details.description
            fragment.confirmDialog.findViewById<ImageView>(R.id.imgLoad).loadWithGlide(
                fragment.provider.details.logo, fragment.requireContext())

            // A new listener is set on each selection, so the click always acts on the promo that
            // was just chosen.
            fragment.confirmDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener() {
                val params = ParametersBuilder()
                // loadIsSuccess is read at click time, and a null value is logged as the text
                // "null".
                params.param("isSuccess", fragment.viewModel.loadIsSuccess.value.toString())
                fragment.firebaseAnalytics.logEvent("eload_promo_success", params.bundle)

                // Evaluate Suki Amount
                var sukiAmount = "0"
                // An empty field leaves sukiAmount at "0", so the send calls always receive a
                // number string.
                if (fragment.confirmDialog.findViewById<EditText>(R.id.confirmSukiPaymentAmount).stringValue() != "") {
                    sukiAmount = fragment.confirmDialog.findViewById<EditText>(R.id.confirmSukiPaymentAmount).stringValue()
                }

                if (sukiAmount.isNotEmpty()) {
                    // Both values are trimmed and have their commas removed before comparing. For
                    // example, a Suki payment of "1,500" against a price of "1,200" gives 1500.0 >
                    // 1200.0. That sets an error on the field and returns early, so the dialog
                    // stays open.
                    if (sukiAmount.trim().replace(",","").toDouble() > promo.details.amount.trim().replace(",","").toDouble()) {
                        fragment.confirmDialog.findViewById<EditText>(R.id.confirmSukiPaymentAmount).error = "The inputted amount is greater than the price"
                        return@setOnClickListener
                    }
                }

                var AMOUNT = promo.details.amount.trim().replace(",","").toDouble()

                // The branches are checked in order against the fragment's threshold. With a
                // threshold of 1000, a price of 1000 or 1500 goes to the OTP flow and a price of
                // 500 goes to the PIN or direct send.
                if(AMOUNT  == fragment.AlertLoadThreshold){
                    // The profile's PIN setting only picks which ThresholdOTP mode the OTP flow
                    // uses.
                    if (fragment.profile.isPinEnabled) {
                        fragment.sendLoadFromOtpThreshold(ThresholdOTP.ON_SECURITY_PIN, promo.details.elpKeyword, "", fragment.mobileLoadActivity.isSuki, sukiAmount)
                    } else {
                        fragment.sendLoadFromOtpThreshold(ThresholdOTP.OFF_SECURITY_PIN, promo.details.elpKeyword, "", fragment.mobileLoadActivity.isSuki, sukiAmount)
                    }
                }else if(AMOUNT <= fragment.AlertLoadThreshold){

                    if (fragment.profile.isPinEnabled) {
                        // Below the threshold, a profile with PIN enabled goes through the PIN
                        // flow. Otherwise the view model sends the load straight away.
                        fragment.sendLoadFromPin(promo.details.elpKeyword, "", fragment.mobileLoadActivity.isSuki, sukiAmount)
                    } else {
                        fragment.viewModel.sendLoad(
                            fragment.provider,
                            fragment.mobileNo,
                            promo.details.elpKeyword,
                            "",
                            fragment.mobileLoadActivity.isSuki,
                            sukiAmount
                        )
                    }
                }else if(AMOUNT >= fragment.AlertLoadThreshold){
                    if (fragment.profile.isPinEnabled) {
                        fragment.sendLoadFromOtpThreshold(ThresholdOTP.ON_SECURITY_PIN, promo.details.elpKeyword, "", fragment.mobileLoadActivity.isSuki, sukiAmount)
                    } else {
                        fragment.sendLoadFromOtpThreshold(ThresholdOTP.OFF_SECURITY_PIN, promo.details.elpKeyword, "", fragment.mobileLoadActivity.isSuki, sukiAmount)
                    }
                }else if (fragment.AlertLoadThreshold.equals(null)){
                    if (fragment.profile.isPinEnabled) {
                        fragment.sendLoadFromPin(promo.details.elpKeyword, "", fragment.mobileLoadActivity.isSuki, sukiAmount)
                    } else {
                        fragment.viewModel.sendLoad(
                            fragment.provider,
                            fragment.mobileNo,
                            promo.details.elpKeyword,
                            "",
                            fragment.mobileLoadActivity.isSuki,
                            sukiAmount
                        )
                    }
                }
                // This is reached only when the Suki check passes. Dismissing runs the dismiss
                // listener, which deselects the item.
                fragment.confirmDialog.dismiss()
            }

            // The dismiss listener is attached after show() and replaces any listener from an
            // earlier selection.
            fragment.confirmDialog.show()

            fragment.confirmDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    fragment.adapter.setItemDeselected()
                    println("confirmDialog closed")
                }
            })
        }
    }
}
