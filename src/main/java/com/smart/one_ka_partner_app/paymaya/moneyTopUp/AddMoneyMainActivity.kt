/*
 * Hosts the top-up flow in one container, picking the first screen from intent extras and then
 * swapping fragments in main_container on request. Each hosted screen reports itself through
 * setToolbar, which stores its tag in currentFragment and wires the toolbar back and cancel
 * buttons. onBackPressed reads that same field, so system back and toolbar back lead to the same
 * place. Leaving the flow goes through initHomePage, which restarts NavigationActivity in a
 * cleared task.
 */
package com.smart.one_ka_partner_app.paymaya.moneyTopUp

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

class AddMoneyMainActivity : BaseActivity() {

    companion object {
        const val EXTRA_FRAGMENT_TAG = "AddMoneyMainActivity.EXTRA_FRAGMENT_TAG"
        const val EXTRA_CODE_INPUT = "AddFundMainActivity.EXTRA_CODE_INPUT"

        /**
         * Step identifiers used both as the EXTRA_FRAGMENT_TAG value and as the argument to
         * setToolbar; any other value is handled as the code input step.
         */
        const val TAG_FRAGMENT_CODE_INPUT = 1001
        const val TAG_FRAGMENT_CODE_DETAILS = 1002
        const val TAG_FRAGMENT_CODE_SUCCESS = 1003
    }

    /**
     * Read once, on first access; a missing extra or a value that is not an Int gives null, which
     * setInitialFragment sends to the code input screen.
     */
    private val extraFragmentTag: Int? by lazy {
        val bundle = intent?.extras
        bundle?.get(EXTRA_FRAGMENT_TAG) as? Int
    }
    private val extraCodeInput: String? by lazy {
        val bundle = intent?.extras
        bundle?.get(EXTRA_CODE_INPUT) as? String
    }

    /**
     * Stays 0 until a fragment calls setToolbar, so a back press before then falls to the else
     * branch and opens the code input screen.
     */
    private var currentFragment = 0

    private var progressDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_money_main)

        init()
    }

    private fun init(){
        setInitialFragment()

    }

    private fun setDialog() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    fun setToolbar(fragment: Int){
        currentFragment = fragment
        // These back handlers match onBackPressed case by case; an unknown tag wires no back
        // button and instead navigates at once to a new code input fragment.
        when(fragment){
            TAG_FRAGMENT_CODE_INPUT -> {
                findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                    initHomePage()
                }
            }
            TAG_FRAGMENT_CODE_DETAILS -> {
                findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                    navigateToFragment(
                        AddMoneyCodeInputFragment()
                    )
                }
            }
            TAG_FRAGMENT_CODE_SUCCESS -> {
                findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
                    initHomePage()
                }
            }
            else -> {
                // default code input
                navigateToFragment(
                    AddMoneyCodeInputFragment()
                )
            }
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "Top Up"
        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
            initHomePage()
        }

        // Paints the action bar green and, from Lollipop on where statusBarColor exists, the
        // status bar with the same color.
        this@AddMoneyMainActivity.supportActionBar?.setBackgroundDrawable(ColorDrawable(this@AddMoneyMainActivity.resources.getColor(R.color.colorPaymayaGreen)))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this@AddMoneyMainActivity.window
            window.statusBarColor =
                ContextCompat.getColor(this@AddMoneyMainActivity, R.color.colorPaymayaGreen);
        }
    }

    private fun setInitialFragment() {
        when (extraFragmentTag) {
            TAG_FRAGMENT_CODE_INPUT -> {
                initialFragment(R.id.main_container, AddMoneyCodeInputFragment())
            }
            TAG_FRAGMENT_CODE_DETAILS -> {
                val fragment = AddMoneyCodeDetailsFragment()
                fragment.arguments = Bundle().apply {
                    // This key must match the one AddMoneyCodeDetailsFragment reads; a null
                    // extraCodeInput is stored as null.
                    putString("AddMoneyCodeDetailsFragment.EXTRA_CODE_INPUT", extraCodeInput)
                }
                initialFragment(R.id.main_container, fragment)
            }
            TAG_FRAGMENT_CODE_SUCCESS -> {
                initialFragment(R.id.main_container, AddMoneyCodeSuccessFragment())
            }
            else -> {
                initialFragment(R.id.main_container, AddMoneyCodeInputFragment())
            }
        }
    }

    fun navigateToFragment(fragment: Fragment) {
        switchFragment(R.id.main_container, fragment)
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the task so NavigationActivity becomes its root, and
     * finishAffinity also closes this activity and the ones below it in the same affinity.
     */
    private fun initHomePage() {
        val intent = Intent(this@AddMoneyMainActivity, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        finishAffinity()
    }

    /**
     * Does not call super, so the system never pops a back stack or finishes the activity here;
     * from details it returns to a new code input fragment, and from input or success it leaves
     * for the home page.
     */
    override fun onBackPressed() {
        when(currentFragment){
            TAG_FRAGMENT_CODE_INPUT -> {
                initHomePage()
            }
            TAG_FRAGMENT_CODE_DETAILS -> {
                navigateToFragment(
                    AddMoneyCodeInputFragment()
                )
            }
            TAG_FRAGMENT_CODE_SUCCESS -> {
                initHomePage()
            }
            else -> {
                // default code input
                navigateToFragment(
                    AddMoneyCodeInputFragment()
                )
            }
        }
    }
}
