/*
 * Binds the verify screen to KycViewModel. Observers for the ID list, the message and success are
 * registered first, then generateIdList asks for the list. The button sends the selected ID type
 * together with the entered number.
 */
package com.smart.one_ka_partner_app.kyc

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Id
import com.smart.one_ka_partner_app.models.KycDetail

/**
 * Verify your account: the ID type from the list the backend gives, and the ID number, sent through
 * KycViewModel; its message or success is shown below the button.
 */
class KycActivity : AppCompatActivity() {

    private lateinit var viewModel: KycViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kyc)
        findViewById<TextView>(R.id.toolbarTitle).text = "Verify your account"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { onBackPressed() }

        // The view model outlives rotation, and its LiveData hand their last values to the new
        // observers.
        viewModel = ViewModelProviders.of(this).get(KycViewModel::class.java)
        val spinner = findViewById<Spinner>(R.id.spinnerIdType)
        val lblMessage = findViewById<TextView>(R.id.lblKycMessage)
        val btnVerify = findViewById<Button>(R.id.btnVerifyId)

        // Each list replaces the spinner adapter, which puts the selection back on the first ID.
        viewModel.idList.observe(this, Observer { ids ->
            spinner.adapter = IdSpinnerAdapter(this, R.layout.item_location_spin, ArrayList(ids))
        })
        viewModel.message.observe(this, Observer { lblMessage.text = it })
        viewModel.isSuccess.observe(this, Observer { lblMessage.text = "Your account is verified." })

        btnVerify.setOnClickListener {
            // selectedItem is null before any list has arrived, so a tap at that point sends
            // nothing.
            val id = spinner.selectedItem as Id? ?: return@setOnClickListener
            // The number is trimmed so that surrounding spaces are not sent.
            viewModel.generateKycDetails(KycDetail(id.id, findViewById<EditText>(R.id.editIdNumber).text.toString().trim(), "", "", ""))
        }
        viewModel.generateIdList()
    }
}
