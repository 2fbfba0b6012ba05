/*
 * Shows the result of redeeming an add-money code and fills in its receipt. When the view is
 * created, it reads the stored token and reload id and asks PaymayaViewModel to run the reload. It
 * then fills the receipt fields from the returned data. LiveData observers show a blocking
 * progress dialog, show toasts, open the login screen, and send the user back to code input after
 * a failure or a 401/422 response. The fragment must be hosted by AddMoneyMainActivity, because
 * init casts the activity to that type.
 */
package com.smart.one_ka_partner_app.paymaya.moneyTopUp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.startActivity

class AddMoneyCodeSuccessFragment : Fragment() {

    /**
     * Set by casting the host activity in init; any other host makes that cast throw
     * ClassCastException.
     */
    private lateinit var addMoneyMainActivity: AddMoneyMainActivity

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var viewModel: PaymayaViewModel

    val TAG = AddMoneyCodeSuccessFragment::class.java.simpleName

    /**
     * Non-cancelable indeterminate spinner, built in setDialogs before subscribeUI registers the
     * observer that shows it.
     */
    private lateinit var progressDialog: MaterialDialog

    /**
     * Taken from the FROM_OTP argument; stays false when there are no arguments or the key is
     * absent.
     */
    private var isFromOTP = false

    companion object {
        const val FROM_OTP = "AddMoneyCodeSuccessFragment.FROM_OTP"
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_money_code_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Order matters: lateinit fields are assigned first, and setDialogs must run before
     * subscribeUI, whose authProcessing observer calls progressDialog.
     */
    private fun init() {
        addMoneyMainActivity = activity as AddMoneyMainActivity
        // ViewModelProviders.of(this) scopes the view model to this fragment, so its LiveData is
        // not shared with other fragments.
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        firebaseAnalytics = Firebase.analytics

        addMoneyMainActivity.setToolbar(AddMoneyMainActivity.TAG_FRAGMENT_CODE_SUCCESS)

        getData()
        setDialogs()
        setUIEvents()
        subscribeUI()

    }

    private fun getData() {
        arguments?.apply {
            isFromOTP = getBoolean(FROM_OTP,false)
        }

    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(addMoneyMainActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()


    }

    private fun setUIEvents() {
        // "Top up" replaces this screen with a fresh code input fragment.
        requireView().findViewById<FrameLayout>(R.id.btnTopUp).setOnClickListener {
            val addMoneyCodeInputFragment = AddMoneyCodeInputFragment()
            addMoneyMainActivity.navigateToFragment(addMoneyCodeInputFragment)
        }

        requireView().findViewById<FrameLayout>(R.id.btnHome).setOnClickListener {
            addMoneyMainActivity.startActivity(
                Intent(
                    addMoneyMainActivity, NavigationActivity::class.java
                ).apply {
                    // NEW_TASK together with CLEAR_TASK starts NavigationActivity as the root of a
                    // new task with earlier activities cleared; finish and finishAffinity then
                    // close the host and the activities below it in its affinity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            )
            addMoneyMainActivity.finish()
            addMoneyMainActivity.finishAffinity()
        }
    }


    private fun subscribeUI() {

        // The reload runs only when this token is non-empty; a whitespace-only token still passes
        // because of the isNotEmpty check.
        val keyPaymayaToken = SessionManager(addMoneyMainActivity)
            .getKeyPaymayaToken()

        // PaymayaRegManager is initialised with a context before the stored reload id is read from
        // it.
        PaymayaRegManager.init(addMoneyMainActivity)
        val moneyCodeReloadID =
            PaymayaRegManager.getmoneyCodeReloadID()

        if (keyPaymayaToken.isNotBlank() || keyPaymayaToken.isNotEmpty()) {
            viewModel.executeReloadPaymaya(keyPaymayaToken, moneyCodeReloadID.toString())
        }



        // Every observer uses the host activity as lifecycle owner, so it stays active for the
        // activity's lifetime rather than the fragment view's.
        viewModel.authProcessing.observe(addMoneyMainActivity, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {

                    progressDialog.dismiss()

                    // Registered only after processing reports false. Each emission logs an
                    // analytics event that reads the text currently shown in the receipt views,
                    // which the executeReloadPaymaya observer fills.
                    viewModel.authSuccess.observe(addMoneyMainActivity, Observer { success ->

                        firebaseAnalytics.logEvent("paymaya_addmoneycodesuccess") {
                            param(
                                "transactioninfo_amount",
                                requireView().findViewById<TextView>(R.id.tvAmount).text.toString()
                            )
                            param(
                                "transactioninfo_transactionid",
                                requireView().findViewById<TextView>(R.id.tvID).text.toString()
                            )
                            param(
                                "transactioninfo_refno",
                                requireView().findViewById<TextView>(R.id.tvReferenceNo).text.toString()
                            )
                            // The current value converted to a string, giving "true", "false" or
                            // "null".
                            param("isSuccess", viewModel.authSuccess.value.toString())
                        }

                        // A failed reload sends the user back to the code input screen
                        if (success == false) {
                            val addMoneyCodeInputFragment = AddMoneyCodeInputFragment()
                            addMoneyMainActivity.navigateToFragment(addMoneyCodeInputFragment)
                        }
                    })
                }

            }
        })

        // Each non-null message is shown as a short toast.
        viewModel.toastMessage
            .observe(addMoneyMainActivity, Observer {
                it?.let {
                    val toast = Toast.makeText(addMoneyMainActivity, it, Toast.LENGTH_SHORT)
                    toast.show()
                }
            })

        viewModel.isLoginPaymaya
            .observe(addMoneyMainActivity, Observer {
                it?.let {
                    if (it) {
                        // Opens LoginPaymaya with the extra FLAG_LOGIN_PAYMAYA set to
                        // LOGIN_DASHBOARD when the view model reports that a login is needed.
                        addMoneyMainActivity.startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_DASHBOARD)
                    }
                }
            })

        viewModel.aPIResponseCode
            .observe(addMoneyMainActivity, Observer {
                it?.let {


                    // Codes 401 and 422 both lead back to the code input screen; any other code
                    // leaves this screen in place.
                    if (it == 401) {
                        val addMoneyCodeInputFragment = AddMoneyCodeInputFragment()
                        addMoneyMainActivity.navigateToFragment(addMoneyCodeInputFragment)
                    } else if (it == 422) {
                        val addMoneyCodeInputFragment = AddMoneyCodeInputFragment()
                        addMoneyMainActivity.navigateToFragment(addMoneyCodeInputFragment)
                    }


                }
            })



        // Fills the receipt. Amounts are formatted with the default locale's grouping; for
        // example, 1500.5 becomes "₱ 1,500.5" under a US locale.
        viewModel.executeReloadPaymaya
            .observe(addMoneyMainActivity, Observer {
                it?.let {

                    requireView().findViewById<TextView>(R.id.tvAmountReceive).text = "₱ ${
                        NumberFormat.getNumberInstance(Locale.getDefault())
                            .format(it.data.amount.value)
                    }"

                    requireView().findViewById<TextView>(R.id.tvTransferFee).text = "₱ ${
                        NumberFormat.getNumberInstance(Locale.getDefault())
                            .format(it.data.fees.value)
                    }"

                    requireView().findViewById<TextView>(R.id.tvBalance).text = "₱ ${
                        NumberFormat.getNumberInstance(Locale.getDefault())
                            .format(it.data.balance.availableBalance.value)
                    }"

                    requireView().findViewById<TextView>(R.id.tvID).text =
                        it.data.reloadId

                    requireView().findViewById<TextView>(R.id.tvReferenceNo).text =
                        it.data.refNo

                    // Repeats amount.value; the analytics event reads this view back as
                    // transactioninfo_amount.
                    requireView().findViewById<TextView>(R.id.tvAmount).text = "₱ ${
                        NumberFormat.getNumberInstance(Locale.getDefault())
                            .format(it.data.amount.value)
                    }"


                }
            })


    }
}
