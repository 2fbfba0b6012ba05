/*
 * Hosts the suki screens in one container and picks the first screen from intent extras, which are
 * read lazily on first use. Startup runs in a fixed order: build the wait dialog, set up the
 * toolbar, then add the first fragment. Fragments shown here can swap content with slideFragment
 * and drive the toolbar through updateTitle and showAddSukiBtn. Back does not pop fragments; it
 * opens a fresh task whose root activity depends on the fragment tag.
 */
package com.smart.one_ka_partner_app.suki_list

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.BaseActivity
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.history.transactions.TransactionsActivity
import com.smart.one_ka_partner_app.suki_list.suki_transactions.SukiTransactionsFragment

class SukiListActivity : BaseActivity() {
    /**
     * The tag is used only if the extra holds an Int. A missing intent, a missing extra or any
     * other type gives null. For example, 1001 selects the transactions screen.
     */
    private val extraFragmentTag: Int? by lazy {
        when (intent?.extras?.get(EXTRA_FRAGMENT_TAG)) {
            is Int -> {
                intent?.extras?.get(EXTRA_FRAGMENT_TAG) as Int
            }

            else -> null
        }
    }

    /**
     * This uses the same pattern but accepts only a String. The value is forwarded to
     * SukiTransactionsFragment and stays null when absent.
     */
    private val extraTargetMin: String? by lazy {
        when (intent?.extras?.get(EXTRA_TARGET_MIN)) {
            is String -> {
                intent?.extras?.get(EXTRA_TARGET_MIN) as String
            }
            else -> null
        }
    }

    /**
     * This is read like extraTargetMin and forwarded to SukiListFragment only when the sell-goods
     * tag is set.
     */
    private val extraSellGoodsMin: String? by lazy {
        when (intent?.extras?.get(EXTRA_SELL_GOODS_MIN)) {
            is String -> {
                intent?.extras?.get(EXTRA_SELL_GOODS_MIN) as String
            }
            else -> null
        }
    }

    /**
     * This is lateinit, so it must be assigned by setDialog before any read; init calls setDialog
     * first.
     */
    private lateinit var progressDialog: MaterialDialog

    companion object {
        const val EXTRA_FRAGMENT_TAG = "SukiListActivity.EXTRA_FRAGMENT_TAG"
        const val EXTRA_TARGET_MIN = "SukiListActivity.EXTRA_TARGET_MIN"
        const val EXTRA_SELL_GOODS_MIN = ""

        /**
         * Callers put these values under EXTRA_FRAGMENT_TAG. Both setInitialFragment and
         * onBackPressed compare against them.
         */
        const val TAG_FRAGMENT_SUKI_TRANSACTIONS = 1001
        const val TAG_FRAGMENT_SUKI_LIST_SELL_GOODS = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suki_list)
        init()
    }

    /**
     * The dialog is built first so that progressDialog is initialised before the toolbar and
     * fragment setup run.
     */
    private fun init() {
        setDialog()
        setupToolbar()
        setInitialFragment()
    }

    private fun setInitialFragment() {
        when {
            // Any other value, or null, shows a SukiListFragment with no arguments.
            extraFragmentTag == TAG_FRAGMENT_SUKI_TRANSACTIONS -> {
                // putString accepts null, so a missing target min reaches the fragment as a null
                // argument rather than failing.
                val fragment = SukiTransactionsFragment()
                val args = Bundle()
                args.putString(
                    "SukiTransactionsFragment.EXTRA_TARGET_MIN",
                    extraTargetMin
                )
                fragment.arguments = args

                initialFragment(
                    R.id.main_container,
                    fragment
                )
            }
            extraFragmentTag == TAG_FRAGMENT_SUKI_LIST_SELL_GOODS -> {
                val fragment = SukiListFragment()
                val args = Bundle()
                args.putString(
                    "",
                    extraSellGoodsMin
                )
                fragment.arguments = args

                initialFragment(
                    R.id.main_container,
                    fragment
                )
            }

            else -> {
                initialFragment(
                    R.id.main_container,
                    SukiListFragment()
                )
            }
        }
    }

    /**
     * Replaces the current content of main_container through the BaseActivity overload, so every
     * screen shares the one container.
     */
    fun slideFragment(fragment: Fragment) {
        slideFragment(R.id.main_container, fragment)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The toolbar arrow goes through the same task-restarting logic as the system back press.
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The dialog shows an indeterminate spinner and cannot be cancelled, so back or an outside tap
     * won't dismiss it.
     */
    private fun setDialog() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    /**
     * With the default true the add button shows. False uses gone, so the button also gives up its
     * layout space.
     */
    fun showAddSukiBtn(isShow: Boolean = true) {
        when (isShow) {
            true -> findViewById<ImageView>(R.id.toolbarAdd).show()
            else -> findViewById<ImageView>(R.id.toolbarAdd).gone()
        }
    }

    fun updateTitle(title: String) {
        findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    /**
     * The target depends only on the launch tag, not on the fragment now visible. Tag 1001 returns
     * to TransactionsActivity, and anything else, including null, returns to NavigationActivity.
     */
    override fun onBackPressed() {
        when {
            // if extra is transactions
            extraFragmentTag == TAG_FRAGMENT_SUKI_TRANSACTIONS -> {
                if (extraFragmentTag != TAG_FRAGMENT_SUKI_TRANSACTIONS) {
                    finish()
                } else {
                    val intent = Intent(this, TransactionsActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the current task, so the started
                    // activity becomes its only entry and back cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                    finish()
                }
            }

            // any other extra
            else -> {
                val intent = Intent(this, NavigationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
                finish()
            }
        }
    }
}
