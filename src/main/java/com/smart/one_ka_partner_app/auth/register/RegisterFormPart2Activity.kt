/*
 * Fills the confirmation fields from the RegData that the previous step put in the intent, then
 * passes that same object on to RegisterAccountActivity.
 */
package com.smart.one_ka_partner_app.auth.register

import android.os.Bundle

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.models.RegData

import kotlinx.android.synthetic.main.activity_register_form_part2.*

import org.jetbrains.anko.startActivity

/**
 * Second part of the registration form: the details of the first part are shown for the retailer
 * to confirm before the account details are set.
 */
class RegisterFormPart2Activity : ChildActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_form_part2)
        // The cast throws if the extra is absent, so this screen must be started with a RegData
        // under REG_MODEL.
        val regData = intent.getSerializableExtra(RegisterFormActivity.REG_MODEL) as RegData

        toolbarTitle.text = "Register your Retailer SIM"
        toolbarBack.setOnClickListener { onBackPressed() }
        name.setText(regData.fullName())
        birthDate.setText(regData.birthDate)
        minText.setText(regData.min)
        mobileNumber.setText(regData.mobile)
        retailerType.setText(regData.retailerType)
        // Example: line "L1", barangay "B1", city "C1", province "P1" and code "1000" show as "L1
        // B1, C1, P1, 1000".
        address.setText("${regData.line} ${regData.barangay}, ${regData.cityMuni}, ${regData.province}, ${regData.postalCode}")
        nextBtn.setOnClickListener {
            // Anko puts the pair into the intent extras, so the next screen reads the model under
            // the same key.
            startActivity<RegisterAccountActivity>(RegisterFormActivity.REG_MODEL to regData)
        }
    }
}
