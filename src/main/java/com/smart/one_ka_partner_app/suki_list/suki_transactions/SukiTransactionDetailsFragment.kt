/*
 * Shows one suki transaction's details and lets the user record a payment against its unpaid
 * amount. The screen is first filled from the SukiTrans passed in the fragment arguments, then
 * repainted from the Transaction that SukiViewModel emits after a swipe refresh or a payment
 * update. Two flags steer the shared observers: isRefresh sends loading state to the swipe spinner
 * instead of the progress dialog, and isPaymentUpdate makes the next transaction emission also
 * show the success dialog. Observers are registered in onStart and handed to clearObservers in
 * onStop, and all views and dialogs are set up once in onViewCreated.
 */
package com.smart.one_ka_partner_app.suki_list.suki_transactions

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.SukiTrans
import com.smart.one_ka_partner_app.models.Transaction
import com.smart.one_ka_partner_app.suki_list.SukiListActivity
import com.smart.one_ka_partner_app.suki_list.SukiViewModel

class SukiTransactionDetailsFragment : Fragment() {
    /**
     * Set only by a swipe refresh and cleared when loading ends, so a refresh shows the spinner
     * and other loads show the modal progress dialog.
     */
    private var isRefresh: Boolean = false
    /**
     * Set when the view model reports a successful update, then consumed by the next
     * sukiTransaction emission to show the success dialog exactly once.
     */
    private var isPaymentUpdate: Boolean = false

    private lateinit var sukiListActivity: SukiListActivity
    private lateinit var viewModel: SukiViewModel
    private lateinit var progressDialog: MaterialDialog
    private lateinit var successfulDialog: MaterialDialog
    private lateinit var updatePaymentDialog: MaterialDialog
    private lateinit var sukiTransaction: SukiTrans
    private lateinit var sukiName: String

    /**
     * Argument keys that getSuki reads; callers must supply both, a String name and a serialized
     * SukiTrans.
     */
    companion object {
        const val EXTRA_SUKI_NAME = "SukiTransactionsDetailsFragment.EXTRA_NAME"
        const val EXTRA_SUKI_DETAILS = "SukiTransactionsDetailsFragment.EXTRA_SUKI"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_suki_trans_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onStop() {
        // Runs before super.onStop and mirrors subscribeUi in onStart, which registers a fresh set
        // of observers on every start.
        viewModel.clearObservers(this)
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        subscribeUi()
    }

    /**
     * getSuki must run first: setInfo and setDialogs read the lateinit sukiName and
     * sukiTransaction, which stay unset when there are no arguments, so any later read of them
     * throws.
     */
    private fun init() {
        sukiListActivity = activity as SukiListActivity
        viewModel = ViewModelProviders.of(this).get(SukiViewModel::class.java)

        sukiListActivity.updateTitle("Transaction Details")

        getSuki()
        setInfo()
        setDialogs()
        setEvents()
        setSwipeToRefresh()
    }

    private fun setSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
            this.setColorSchemeResources(R.color.colorPrimary, R.color.white)

            // Marks the load as a refresh before fetching, so the isLoading observer drives this
            // spinner rather than the progress dialog.
            this.setOnRefreshListener {
                isRefresh = true
                viewModel.getTransaction(sukiTransaction.id)
            }
        }
    }

    private fun setEvents() {
        requireView().findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            updatePaymentDialog.show()
        }
    }

    /**
     * Fills the view from the navigation arguments; updateInfo writes the same views from a
     * fetched Transaction.
     */
    private fun setInfo() {
        var info = sukiTransaction.info
        requireView().findViewById<TextView>(R.id.sukiListHeader).text = info.promo
        requireView().findViewById<TextView>(R.id.detailDateTime).text = info.dateTime
        requireView().findViewById<TextView>(R.id.detailName).text = sukiName
        requireView().findViewById<TextView>(R.id.detailPromo).text = info.promo
        requireView().findViewById<TextView>(R.id.detailNumber).text = info.mobileNumber
        requireView().findViewById<TextView>(R.id.detailAmount).text = info.amount
        requireView().findViewById<TextView>(R.id.detailStatus).text = info.status
        requireView().findViewById<TextView>(R.id.detailUnpaidAmt).text = info.unpaidAmount
        // Case-insensitive match, so "UNPAID" shows the unpaid section and "Paid" hides it.
        requireView().findViewById<LinearLayout>(R.id.ifUnpaidLayout).visibility =
            if (info.status.equals("unpaid", ignoreCase = true)) View.VISIBLE else View.GONE
    }

    private fun updateInfo(transaction: Transaction) {
        var info = transaction.attributes
        requireView().findViewById<TextView>(R.id.sukiListHeader).text = info.promoName
        requireView().findViewById<TextView>(R.id.detailDateTime).text = info.transactionTimestamp
        requireView().findViewById<TextView>(R.id.detailName).text = sukiName
        requireView().findViewById<TextView>(R.id.detailPromo).text = info.promoName
        requireView().findViewById<TextView>(R.id.detailNumber).text = info.targetMobile
        requireView().findViewById<TextView>(R.id.detailAmount).text = info.amountLoaded
        requireView().findViewById<TextView>(R.id.detailStatus).text = info.paymentStatus
        requireView().findViewById<TextView>(R.id.detailUnpaidAmt).text = info.debtRemaining
        requireView().findViewById<LinearLayout>(R.id.ifUnpaidLayout).visibility =
            if (info.paymentStatus.equals("unpaid", ignoreCase = true)) View.VISIBLE else View.GONE
    }

    private fun getSuki() {
        var bundle = arguments
        if (bundle != null) {
            // The cast needs a non-null name under EXTRA_SUKI_NAME; a missing key makes this cast
            // throw.
            sukiName = bundle.getString(EXTRA_SUKI_NAME) as String
            sukiTransaction = bundle.getSerializable(EXTRA_SUKI_DETAILS) as SukiTrans
        }
    }

    override fun onResume() {
        super.onResume()

        // Repeated on every resume so the host activity's add button stays hidden while this
        // screen is in front.
        sukiListActivity.showAddSukiBtn(false)
    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(sukiListActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
        successfulDialog = MaterialDialog.Builder(sukiListActivity)
            .customView(R.layout.dialog_successful_generic, false)
            .build()
        // The message is set once when the dialog is built and never changes afterwards.
        successfulDialog.findViewById<TextView>(R.id.message).text = "Payment was\nSuccessfully Updated!"

        updatePaymentDialog = MaterialDialog.Builder(sukiListActivity)
            .customView(R.layout.dialog_update_payment, false)
            .dismissListener { di -> di.dismiss() }
            .build()

        // Strip the currency prefix and thousands separators before parsing
        val unpaidAmount = sukiTransaction.info.unpaidAmount.replace("PHP", "").trim().replace(",", "").toDouble()

        updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Re-styles and re-binds proceed on each keystroke: empty input gives a disabled look
            // with a no-op click, and any text enables the real handler.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).background =
                        ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_disabled)
                    updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener { }
                } else {
                    updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).background =
                        ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_primary)
                    updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {

                        // Text that is not a number, such as "." or "abc", yields null, and the
                        // click does nothing.
                        var amountToPay = updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).stringValue().toDoubleOrNull()
                            ?: return@setOnClickListener

                        // Paying the full balance is allowed: with an unpaid amount of 1250.5,
                        // 1250.5 passes and 1300 shows the field error.
                        if (amountToPay > unpaidAmount) {
                            updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).error =
                                "Inputted amount must not be more than the unpaid amount"
                        } else {
                            // Sends the raw field text rather than the parsed double; the result
                            // comes back through the updateTransaction observer.
                            viewModel.updateSukiTransaction(
                                sukiTransaction.id,
                                updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).stringValue()
                            )
                            updatePaymentDialog.dismiss()
                            sukiListActivity.closeSoftKeyboard()
                        }
                    }
                }
            }
        })
        // Runs after the watcher is attached, so any change notification this causes falls into
        // the empty-text branch.
        updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).setText("")

        updatePaymentDialog.findViewById<TextView>(R.id.unpaidAmount).text = sukiTransaction.info.unpaidAmount
        updatePaymentDialog.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            updatePaymentDialog.dismiss()
            sukiListActivity.closeSoftKeyboard()
        }
        // Proceed starts with a no-op click until the watcher binds a real handler on the first
        // non-empty input.
        updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener { }

    }

    private fun subscribeUi() {

        viewModel.isLoading.observe(this, Observer { b ->
            b?.let {
                // During a refresh, loading state is mirrored onto the spinner, and isRefresh is
                // cleared when loading ends so later loads use the progress dialog again.
                if (isRefresh) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = it
                    if (!it) isRefresh = false
                } else {
                    if (it) progressDialog.show()
                    else progressDialog.dismiss()
                }
            }
        })

        viewModel.errMessage.observe(this, Observer { s ->
            s?.let {
                // Each non-null error message becomes a short toast.
                Toast.makeText(sukiListActivity, it, Toast.LENGTH_SHORT).show()
            }
        })

        // Every non-null emission repaints the details from Transaction.attributes, not from the
        // SukiTrans arguments; the success dialog is shown only after a payment update.
        viewModel.sukiTransaction.observe(this, Observer { s ->
            s?.let {
                if (isPaymentUpdate) {
                    isPaymentUpdate = false
                    successfulDialog.show()
                }
                updateInfo(it)
            }
        })

        viewModel.updateTransaction.observe(this, Observer { b ->
            b?.let {
                // A true result flags the update and re-fetches by id; a false result is ignored.
                if (it) {
                    isPaymentUpdate = true
                    viewModel.getTransaction(sukiTransaction.id)
                }
            }
        })

    }

}
