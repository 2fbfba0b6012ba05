/*
 * Lists partner wallets and opens a detail fragment for the one tapped. The fetch starts in
 * onCreate, while the list, the progress dialog and the observers are set up once the view exists.
 * Loading state, errors and the list arrive through AddFundViewModel's LiveData and reach the
 * dialog, a toast and the adapter.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.PaymayaPartners

class PaymayaPartnerFragment : Fragment() {

    val TAG = PaymayaPartnerFragment::class.java.simpleName

    private lateinit var viewModel: AddFundViewModel
    private lateinit var rvPartner: RecyclerView
    private lateinit var adapter : PaymayaPartnerAdapter
    private lateinit var progressDialog : MaterialDialog

    /**
     * Uses add rather than replace, so this list stays underneath the item fragment; the "item"
     * back stack entry lets Back return to it.
     */
    private val callBack = object : PaymayaPartnerAdapter.OnSelectItemCallback{
        override fun onSelect(item: PaymayaPartners) {
            Log.d(TAG,"PARTNERS $item")
            requireActivity().supportFragmentManager.beginTransaction().add(R.id.container_biller,
                PaymayaPartnerItemFragment.newInstance(item.id))
                .addToBackStack("item")
                .commit()
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this fragment, and onCreate runs again when the fragment is
        // recreated, so each recreation starts a new fetch. isLoading may be set before any
        // observer exists; LiveData delivers the latest value once subscribeUi attaches.
        viewModel = ViewModelProviders.of(this).get(AddFundViewModel::class.java)
        viewModel.getWallets()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_partners,container,false)
        rvPartner = view.findViewById(R.id.rvPartner)
        return view
    }

    /**
     * The order matters: the observers use adapter and progressDialog, which are lateinit and
     * would throw if subscribeUi ran before either was set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initiliazeUi()
        setProgressDialog()

        subscribeUi()
    }

    fun initiliazeUi(){
        val manager = LinearLayoutManager(context)
        adapter = PaymayaPartnerAdapter(mutableListOf(),callBack)
        rvPartner.apply {
            layoutManager = manager
            addItemDecoration(DividerItemDecoration(context,DividerItemDecoration.VERTICAL))
            // Inside apply, a bare adapter means the RecyclerView's own property, so the
            // fragment's field needs the qualifier.
            adapter = this@PaymayaPartnerFragment.adapter
        }
    }

    fun subscribeUi(){
        // Observers are tied to viewLifecycleOwner, so they are removed when the view is destroyed
        // and are not added twice when the view is rebuilt.
        viewModel.message.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if(it){
                progressDialog.show()
            }else{
                progressDialog.dismiss()
            }
        })

        viewModel.partnerList.observe(viewLifecycleOwner, Observer {
            adapter.updateList(it)
        })
    }

    override fun onDestroyView() {
        // The dialog is dismissed here so that it does not outlive the view if a load is still
        // running.
        progressDialog.dismiss()
        super.onDestroyView()
    }

    private fun setProgressDialog() {

        // Indeterminate and not cancelable, so only isLoading turning false or onDestroyView
        // closes it.
        val builder = MaterialDialog.Builder(requireContext())     //pass the current context
            .title("Loading")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)

        progressDialog = builder.build()
    }
}
