/*
 * Hosts the add-fund flow's steps (partners list, partner details, amount input, code generation)
 * in one container and routes between them. The starting step comes from an Int intent extra; for
 * the code step, an amount string extra is passed on as a fragment argument. Each fragment calls
 * setToolbar with its tag, which records it in currentFragment and wires the toolbar back arrow to
 * the previous step, and onBackPressed follows the same mapping. Leaving from the first step, or
 * through cancel, restarts NavigationActivity in a cleared task.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.BaseActivity
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R

class AddFundMainActivity : BaseActivity() {

    /**
     * Step tags are plain Ints compared by value in setToolbar, setInitialFragment and
     * onBackPressed.
     */
    companion object {
        const val TAG_FRAGMENT_PARTNERS_LIST: Int = 1001
        const val TAG_FRAGMENT_PARTNER_DETAILS: Int = 1002
        const val TAG_FRAGMENT_AMOUNT_INPUT: Int = 1003
        const val TAG_FRAGMENT_GENERATE_CODE: Int = 1004

        const val EXTRA_FRAGMENT_TAG: String = "AddFundMainActivity.EXTRA_FRAGMENT_TAG"
        const val EXTRA_AMOUNT_INPUT: String = "AddFundMainActivity.EXTRA_AMOUNT_INPUT"
    }

    /**
     * Read once on first use; the safe cast yields null when the extra is missing or not an Int,
     * which setInitialFragment treats as the partners list.
     */
    private val extraFragmentTag: Int? by lazy {
        intent?.extras?.get(EXTRA_FRAGMENT_TAG) as? Int
    }

    private val extraAmountInput: String? by lazy {
        intent?.extras?.get(EXTRA_AMOUNT_INPUT) as? String
    }

    private lateinit var progressDialog: MaterialDialog

    /**
     * Zero until a fragment calls setToolbar, so a back press before that falls to the else branch
     * and opens the partners list.
     */
    private var currentFragment: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fund_main)
        init()
    }

    private fun init() {
        setDialog()
        setInitialFragment()
    }

    /**
     * Built once and non-cancelable, so back presses and outside touches can't dismiss it while it
     * is shown.
     */
    private fun setDialog() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    /**
     * Each known branch only replaces the back arrow's click listener with one leading to the
     * previous step. The unknown-tag branch navigates to the partners list at once, so
     * setToolbar(0) swaps the screen immediately.
     */
    fun setToolbar(fragmentTag: Int) {
        currentFragment = fragmentTag

        when (fragmentTag) {
            TAG_FRAGMENT_PARTNERS_LIST -> {
                findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                    this.startActivity(Intent(this, NavigationActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                    this.finish()
                    finishAffinity()
                }
            }
            TAG_FRAGMENT_PARTNER_DETAILS -> {
                findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                    val fragment: Fragment = AddFundPartnersListFragment()
                    navigateToFragment(fragment)
                }
            }
            TAG_FRAGMENT_AMOUNT_INPUT -> {
                findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                    val fragment: Fragment = AddFundPartnerDetailsFragment()
                    navigateToFragment(fragment)
                }
            }
            TAG_FRAGMENT_GENERATE_CODE -> {
                findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                    val fragment: Fragment = AddFundAmountInputFragment()
                    navigateToFragment(fragment)
                }
            }
            else -> {
                val fragment: Fragment = AddFundPartnersListFragment()
                navigateToFragment(fragment)
            }
        }

        findViewById<TextView>(R.id.toolbarTitle).text = "Add Fund"

        // Cancel leaves the flow whatever the current step is.
        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
           initHomePage()
        }

        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorPaymayaGreen
                )
            )
        )

        // statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }

    }

    /**
     * For example, extra 1004 with amount "250" opens the code step with "250" stored under a
     * literal argument key, not under EXTRA_AMOUNT_INPUT. Tag 1002, null or any other value opens
     * the partners list.
     */
    private fun setInitialFragment() {
        when (extraFragmentTag) {
            TAG_FRAGMENT_AMOUNT_INPUT -> initialFragment(
                R.id
                    .main_container, AddFundAmountInputFragment()
            )
            TAG_FRAGMENT_GENERATE_CODE -> initialFragment(
                R.id
                    .main_container, AddFundGenerateCodeFragment().apply {
                    arguments = Bundle().apply {
                        putString(
                            "AddFundGenerateCodeFragment.EXTRA_AMOUNT_INPUT", extraAmountInput
                        )
                    }
                }
            )
            else -> initialFragment(
                R.id
                    .main_container, AddFundPartnersListFragment()
            )
        }
    }

    /**
     * Every step change, forward or back, goes through BaseActivity's switchFragment on
     * main_container, and callers pass a newly built fragment each time.
     */
    fun navigateToFragment(fragment: Fragment) {
        switchFragment(R.id.main_container, fragment)
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes NavigationActivity the root of a fresh task;
     * finishAffinity then also closes activities below this one that share its affinity.
     */
    private fun  initHomePage() {
        this.startActivity(Intent(this, NavigationActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            )
        })
        this.finish()
        finishAffinity()
    }

    /**
     * super is not called, so the default back handling never runs here. The mapping matches the
     * toolbar arrows set in setToolbar.
     */
    override fun onBackPressed() {
        when (currentFragment) {
            TAG_FRAGMENT_PARTNERS_LIST -> {
                this.startActivity(Intent(this, NavigationActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
                this.finish()
                finishAffinity()
            }
            TAG_FRAGMENT_PARTNER_DETAILS -> {
                val fragment: Fragment = AddFundPartnersListFragment()
                navigateToFragment(fragment)
            }
            TAG_FRAGMENT_AMOUNT_INPUT -> {
                val fragment: Fragment = AddFundPartnerDetailsFragment()
                navigateToFragment(fragment)
            }
            TAG_FRAGMENT_GENERATE_CODE -> {
                val fragment: Fragment = AddFundAmountInputFragment()
                navigateToFragment(fragment)
            }
            else -> {
                val fragment: Fragment = AddFundPartnersListFragment()
                navigateToFragment(fragment)
            }
        }
    }

}
