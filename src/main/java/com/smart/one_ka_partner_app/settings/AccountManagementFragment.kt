/*
 * Shows a list of consent entries and four fixed deactivation rows. onViewCreated sets up in
 * order: it builds the progress dialog, observes a fragment-scoped AddFundViewModel, creates the
 * adapter and list, wires the row clicks, then casts the host activity and sets its toolbar. The
 * observers show or hide the dialog from isLoading and pass consentData to the adapter, hiding the
 * list when it is empty. Tapping a consent item starts AccountManagementDetails with extras.
 * Tapping a fixed row puts AccountManagementDetailsFragment on the back stack and changes the
 * toolbar title.
 */
package com.smart.one_ka_partner_app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundViewModel
import org.jetbrains.anko.startActivity

class AccountManagementFragment : Fragment(){
    private lateinit var viewModel: AddFundViewModel
    private lateinit var adapter: AccountManagementAdapter
    private lateinit var progressDialog: MaterialDialog

    /**
     * The click listeners use this only when a row is tapped, so it is already set by then; the
     * cast throws ClassCastException if the host is some other activity.
     */
    private lateinit var AccountManagementBaseActivity: AccountManagementBaseActivity


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDialogs()
        subscribeUi()
        initiliazeUi()
        setEvents()

        // This runs after setEvents, which is fine because the listeners read the field only on
        // click; reading it before this line would throw UninitializedPropertyAccessException.
        AccountManagementBaseActivity = activity as AccountManagementBaseActivity
        AccountManagementBaseActivity.setToolbar()
    }

    private fun setDialogs() {
        // The dialog is indeterminate and cannot be cancelled, so only an isLoading value of false
        // closes it.
        progressDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    fun initiliazeUi() {
        val layoutManager = LinearLayoutManager(requireContext())
        // The adapter starts empty; rows arrive later through updateList in the consentData
        // observer.
        adapter = AccountManagementAdapter(requireContext(), ArrayList(), callBack)
        requireView().findViewById<RecyclerView>(R.id.recyclerAccountManagement).apply {
            setLayoutManager(layoutManager)
            adapter = this@AccountManagementFragment.adapter
        }
    }

    fun subscribeUi(){
        // of(this) scopes the view model to this fragment, not to the host activity.
        viewModel = ViewModelProviders.of(this).get(AddFundViewModel::class.java)
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            // A null value is ignored, and the dialog stays as it was.
            if (it != null) {
                if (it) {
                    progressDialog.show()

                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // LiveData delivers only once the view lifecycle is started, which is after initiliazeUi
        // has assigned adapter; a null list is skipped.
        viewModel.consentData.observe(viewLifecycleOwner, Observer { consentData ->
            if (consentData != null) {
                // Visibility is set from the new data: zero items hide the list, while three items
                // show it and fill the adapter.
                setEmptyList(consentData)
                adapter.updateList(consentData)
            }
        })
    }

    /**
     * The item's id, title and body are passed as extras under the companion keys, and the
     * receiving activity must read the same keys.
     */
    private val callBack = object : AccountManagementAdapter.OnSelectItemCallback {
        override fun onSelect(item: ConsentData) {
                        requireActivity().startActivity<AccountManagementDetails>(
                            CONTENT_ID to item.id,
                            CONTENT_TITLE to item.details.title,
                            CONTENT_BODY to item.details.body
            )
        }
    }

    private fun setEmptyList(newDataSet: List<ConsentData>) {
        if (newDataSet.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerAccountManagement).gone()
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerAccountManagement).show()
        }
    }

    // Each entry opens the details screen for its fixed consent content id
    private fun setEvents(){

        // Forces the Pay Bills row visible before its click listener is attached below.
        requireView().findViewById<LinearLayout>(R.id.llPayBillsDeactivate).visibility= View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.LLKaPartnerAppAccount).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Adding the transaction to the back stack lets Back return to this list; the id
                // tells the details fragment which content to load.
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_acctmngmt, AccountManagementDetailsFragment.newInstance("e5b0cdc2-7538-4148-8918-d09c9d1c1bf6"))
                    .addToBackStack(null)
                    .commit()
                // commit is asynchronous, so the title changes before the new fragment is
                // attached.
                AccountManagementBaseActivity.setToolbarDetails("Deactivate Ka-Partner App Account")
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llMVPrewards).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_acctmngmt, AccountManagementDetailsFragment.newInstance("f96e108f-bb9e-41f1-b494-8b9e19ed893b"))
                    .addToBackStack(null)
                    .commit()
                AccountManagementBaseActivity.setToolbarDetails("Deactivate Smart Ka-Partner Rewards")
            }

        })

        requireView().findViewById<LinearLayout>(R.id.llPayMaya).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_acctmngmt, AccountManagementDetailsFragment.newInstance("4287f333-8285-4f16-8eda-3f723002591b"))
                    .addToBackStack(null)
                    .commit()
                AccountManagementBaseActivity.setToolbarDetails("Deactivate PayMaya Wallet")

            }

        })

        requireView().findViewById<LinearLayout>(R.id.llPayBillsDeactivate).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_acctmngmt, AccountManagementDetailsFragment.newInstance("163d69e4-c0de-444f-865a-4b63fd3b3d99"))
                    .addToBackStack(null)
                    .commit()
                AccountManagementBaseActivity.setToolbarDetails("Deactivate Pay Bills")
            }
        })

    }

    /**
     * These are the extra keys the item callback uses.
     */
    companion object{
        const val CONTENT_ID = "AccountManagementActivity.CONTENT_ID"
        const val CONTENT_TITLE = "AccountManagementActivity.CONTENT_TITLE"
        const val CONTENT_BODY = "AccountManagementActivity.CONTENT_BODY"

    }
}
