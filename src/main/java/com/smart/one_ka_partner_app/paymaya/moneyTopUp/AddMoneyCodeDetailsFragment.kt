/*
 * Looks up a money code the user entered and shows its recipient, amount and fee, or sends the
 * user back or to login. The code comes from the fragment arguments and is passed to
 * PaymayaViewModel.processMoneyCode. Several LiveData observers then react to the results: they
 * fill in the details, return to the code input screen, or open Paymaya login carrying the code.
 * The response-code and error-message observers share errorCodeMessage and each read the session
 * token, so a 401 and "NEG60013" open login once between them. Confirming hands off to PIN
 * authentication and closes the host activity.
 */
package com.smart.one_ka_partner_app.paymaya.moneyTopUp

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager

import org.jetbrains.anko.startActivity

/**
 * Must be hosted by AddMoneyMainActivity, because init casts activity with as, which throws
 * ClassCastException for any other host.
 */
class AddMoneyCodeDetailsFragment : Fragment() {

    val TAG: String = AddMoneyCodeDetailsFragment::class.java.simpleName
    private lateinit var addMoneyMainActivity: AddMoneyMainActivity
    private lateinit var viewModel: PaymayaViewModel
    /**
     * Must be set by getData before subscribeUI reads it; if the argument is absent, reading it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var extraCodeInput: String
    private lateinit var progressDialog: MaterialDialog
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var extraMIN: String? = null
    /**
     * Holds the latest value from onErrorProcessCodeResponseCodeMessage and stays empty until one
     * arrives; the 401 branch reads it.
     */
    var errorCodeMessage: String = ""


    /**
     * Argument keys; of these, this fragment reads only EXTRA_CODE_INPUT.
     */
    companion object {
        const val EXTRA_CODE_INPUT = "AddMoneyCodeDetailsFragment.EXTRA_CODE_INPUT"
        const val EXTRA_MIN = "AddMoneyCodeDetailsFragment.EXTRA_MIN"
        const val EXTRA_AMOUNT = "AddMoneyCodeDetailsFragment.EXTRA_AMOUNT"
        const val EXTRA_SERVICE_FEE = "AddMoneyCodeDetailsFragment.EXTRA_SERVICE_FEE"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_money_code_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Order matters: getData must run before subscribeUI, which sends extraCodeInput, and
     * setDialogs must run before it too, because the observers show and dismiss progressDialog.
     */
    private fun init() {
        addMoneyMainActivity = activity as AddMoneyMainActivity
        // Passing this scopes the view model to this fragment, so its LiveData is not shared with
        // other fragments of the activity.
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        firebaseAnalytics = Firebase.analytics
        addMoneyMainActivity.setToolbar(AddMoneyMainActivity.TAG_FRAGMENT_CODE_DETAILS)
        getData()
        setDialogs()
        setUIEvents()
        subscribeUI()
    }

    private fun getData() {
        arguments?.let {
            // The as String cast throws if the key is missing, and when arguments is null nothing
            // is assigned.
            extraCodeInput = it.getString(EXTRA_CODE_INPUT) as String
        }
    }

    private fun setDialogs() {
        // Non-cancelable indeterminate dialog, so only the observers below can close it.
        progressDialog = MaterialDialog.Builder(addMoneyMainActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun setUIEvents() {
        // The reloadId saved by the details observer is kept in PaymayaRegManager rather than
        // passed as an extra, and finish removes the host from the back stack.
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            addMoneyMainActivity.startActivity<PinAuthActivity>(PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_TOP_UP_ADD_MONEY)
            addMoneyMainActivity.finish()
        }
    }

    private fun subscribeUI() {
        val token = SessionManager(addMoneyMainActivity).getKeyPaymayaToken()
        // The request is sent on every onViewCreated, so recreating the view sends it again.
        viewModel.processMoneyCode(token, extraCodeInput)

        viewModel.aPIResponseCode.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it) {
                    401 -> {
                        progressDialog.dismiss()

                        // errorCodeMessage is set by the error-message observer, so this only
                        // matches if that observer ran before the response code arrived; that
                        // observer has then already opened login.
                        if (!(token.isNotEmpty() && errorCodeMessage == "NEG60013")) {
                            addMoneyMainActivity.startActivity<LoginPaymaya>(
                                LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_ADD_MONEY,
                                "LoginPaymaya.MONEY_CODE" to extraCodeInput
                            )
                        }
                    }
                    // With a token present, navigation for 422 is left to the error-message and
                    // toast observers; only a missing token opens login here.
                    422 -> {
                        val token = SessionManager(addMoneyMainActivity).getKeyPaymayaToken()
                        if (token.isEmpty()) {
                            addMoneyMainActivity.startActivity<LoginPaymaya>(
                                LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_ADD_MONEY,
                                "LoginPaymaya.MONEY_CODE" to extraCodeInput
                            )

                        }
                        // Keep the progress dialog briefly visible before closing it
                        Handler().postDelayed(Runnable {
                            progressDialog.dismiss()
                        }, 1500L)
                    }
                }
            }

        })

        // "NEG6003" returns to code input; "NEG60013" with a token opens login only when the 401
        // branch has not already done so.
        viewModel.onErrorProcessCodeResponseCodeMessage.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val token = SessionManager(addMoneyMainActivity).getKeyPaymayaToken()
                errorCodeMessage = it.toString()
                println("errorCodeMessage->$it")
                if (errorCodeMessage == "NEG6003") {
                    val fragment = AddMoneyCodeInputFragment()
                    addMoneyMainActivity.navigateToFragment(fragment)
                }

                if (token.isNotEmpty() && errorCodeMessage == "NEG60013" && viewModel.aPIResponseCode.value != 401) {
                    addMoneyMainActivity.startActivity<LoginPaymaya>(
                        LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_ADD_MONEY,
                        "LoginPaymaya.MONEY_CODE" to extraCodeInput
                    )
                }
            }
        })


        // The toast appears only while a token exists, but the route checks below run either way.
        // They compare whole server strings, so any change in wording stops the match.
        viewModel.toastMessage.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val token = SessionManager(addMoneyMainActivity).getKeyPaymayaToken()
                if (token.isNotEmpty()) {
                    Toast.makeText(addMoneyMainActivity, it, Toast.LENGTH_SHORT).show()
                }
                if (it == "Alias not found/ Invalid Money in code") {
                    val fragment = AddMoneyCodeInputFragment()
                    addMoneyMainActivity.navigateToFragment(fragment)
                }
                if (it == "Unauthorized access.") {
                    addMoneyMainActivity.startActivity<LoginPaymaya>(
                        LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_ADD_MONEY,
                        "LoginPaymaya.MONEY_CODE" to extraCodeInput
                    )
                }

            }

        })

        viewModel.processMoneyCodePaymaya.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.tvMIN).text = it.data.recipient.value
                // Amount and fee are shown as the raw values prefixed with the peso sign, with no
                // formatting.
                requireView().findViewById<TextView>(R.id.tvAmountReceive).text = "₱ ${it.data.amount.value}"
                requireView().findViewById<TextView>(R.id.tvServiceFee).text = "₱ ${it.data.fees.value}"

                PaymayaRegManager.init(addMoneyMainActivity)
                // Stores the reload ID for the steps after PIN authentication.
                PaymayaRegManager.savemoneyCodeReloadID(it.data.reloadId)

                progressDialog.dismiss()
            }
        })

        // true shows the dialog; false closes it and attaches the authSuccess observer.
        viewModel.authProcessing.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                    // Removing first keeps repeated false values from stacking observers, each of
                    // which would log and navigate again.
                    viewModel.authSuccess.removeObservers(viewLifecycleOwner)
                    viewModel.authSuccess.observe(viewLifecycleOwner, Observer {
                        // Logged before the null check, so a null value is sent as the string
                        // "null".
                        firebaseAnalytics.logEvent("paymaya_addmoneycodedetails") {
                            param("isSuccess", it.toString())
                        }
                        if (it != null) {
                            // On failure, the saved generated money code is cleared and the user
                            // goes back to enter a code.
                            if (!it) {
                                PaymayaRegManager.init(addMoneyMainActivity)
                                PaymayaRegManager.saveGenerateMoneyCode("")
                                val fragment = AddMoneyCodeInputFragment()
                                addMoneyMainActivity.navigateToFragment(fragment)
                            }
                        }
                    })
                }
            }
        })
    }

}
