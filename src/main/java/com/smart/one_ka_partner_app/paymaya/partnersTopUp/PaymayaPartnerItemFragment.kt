/*
 * Shows one partner's name, logo and HTML instructions, looked up by a partner code handed in
 * through the fragment arguments. newInstance stores the code, onCreate reads it and asks
 * AddFundViewModel for the wallet, and onViewCreated builds a progress dialog before subscribing
 * the view to the ViewModel's message, loading and partner LiveData.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.loadWithGlide
import com.smart.one_ka_partner_app.models.PaymayaPartners
import org.jetbrains.anko.bundleOf

class PaymayaPartnerItemFragment : Fragment() {

    private lateinit var viewModel : AddFundViewModel
    val TAG = PaymayaPartnerItemFragment::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AddFundViewModel::class.java)

        arguments?.let {
            Log.d(TAG, "CODE ${it.getString(PAYMAYA_PARTNER_CODE)}")
            // If the argument is absent, toString() on the null result passes the literal text
            // "null" on to getWallet.
            viewModel.getWallet(it.getString(PAYMAYA_PARTNER_CODE).toString())
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_partner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before subscribedUi, because the isLoading observer uses the lateinit
        // progressDialog and would throw UninitializedPropertyAccessException if it fired first.
        setProgressDialog()
        subscribedUi()

    }

    private lateinit var progressDialog: MaterialDialog

    private fun setProgressDialog() {
        // Indeterminate and not cancelable by the user, so only a false isLoading value dismisses
        // it.
        progressDialog = MaterialDialog.Builder(requireContext()).title("Loading")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    fun subscribedUi(){
        // Bound to viewLifecycleOwner so observers stop with the view and are not stacked again
        // when the view is recreated.
        viewModel.message.observe(viewLifecycleOwner, Observer<String> {
            Toast.makeText(requireActivity(),it,Toast.LENGTH_SHORT).show()
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer<Boolean> {
            if (it)
                progressDialog.show()
            else
                progressDialog.dismiss()
        })

        viewModel.partnerItem.observe(viewLifecycleOwner, Observer<PaymayaPartners> {
            Log.d(TAG, "PARTNER $it")
            requireView().findViewById<TextView>(R.id.lblName).text = it.name

            requireView().findViewById<ImageView>(R.id.imgLogo).loadWithGlide(it.partnerLogo.android.hdpi, requireContext())


            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N);
            // older devices fall back to the single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                requireView().findViewById<TextView>(R.id.lblInstruction).text = (Html.fromHtml(it.steps, Html.FROM_HTML_MODE_COMPACT))
            }else{
                requireView().findViewById<TextView>(R.id.lblInstruction).text = Html.fromHtml(it.steps)
            }


        })
    }

    companion object {

        const val PAYMAYA_PARTNER_CODE = "code"

        fun newInstance(partnerCode: String) =
            PaymayaPartnerItemFragment().apply {
                // Stored under the same key that onCreate reads back.
                arguments = bundleOf(PAYMAYA_PARTNER_CODE to partnerCode)
            }
    }
}
