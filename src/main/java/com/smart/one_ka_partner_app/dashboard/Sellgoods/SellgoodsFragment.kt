/*
 * Runs a screen for selling one item: the user types or scans either a serial number or a mobile
 * number, looks the item up through SellgoodsViewModel, checks its details and marks it sold
 * through ItemCatalogViewModel. Input reaches nextBtn from the two text fields or from the barcode
 * dialog. The lookup result arrives in the observers set up by subscribeUI, is cached in the item
 * fields, and is sent back by confirmBtn. The isScanICCID flag is shared state: the scan buttons,
 * text watchers and scanner callback set it, and it decides which lookup runs, how scanned text is
 * handled and which add-product route is opened. After a sale, the dialogs and CMSViewModel lead
 * to a customer list, a promo image, or a fresh NavigationActivity with a cleared task.
 */
package com.smart.one_ka_partner_app.dashboard.Sellgoods

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.bumptech.glide.Glide
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.ItemCatalogDetailsFragment
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.ItemCatalogViewModel
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.SalesInventoryActivity
import com.smart.one_ka_partner_app.models.SellGoodsResponse
import com.smart.one_ka_partner_app.models.SellGoodsResponseviaMin
import com.smart.one_ka_partner_app.suki_list.SukiListActivity

import kotlinx.android.synthetic.main.fragment_sellgoods.*
import org.jetbrains.anko.startActivity

class SellgoodsFragment : Fragment() {
    private lateinit var viewModel: SellgoodsViewModel
    private lateinit var simPackNotFound: MaterialDialog
    private lateinit var progressDialog: MaterialDialog
    private lateinit var PopUpDialog: MaterialDialog
    lateinit var barcodedialog: MaterialDialog
    lateinit var simPackSoldDialog: MaterialDialog
    private var sellGoodsResponse: SellGoodsResponse? = null
    /**
     * Holds the latest lookup result. Both lookup observers write here, so the last response of
     * either kind wins.
     */
    private var sellGoodsResponseviaMin: SellGoodsResponseviaMin? = null
    private lateinit var promoPopUpViewModel: CMSViewModel
    lateinit var viewModelUpdateProduct: ItemCatalogViewModel
    /**
     * itemId, productid, serialnumber and imei are copied from the first lookup entry and sent
     * back unchanged by confirmBtn; they stay empty until a lookup returns data.
     */
    private var itemId = ""
    /**
     * Status of the looked-up item. Only the exact spellings "Sold" and "sold" block selling, so
     * for example "SOLD" does not.
     */
    var itemStatus = ""
    /**
     * Filled through toString() on the response field, so a null imei arrives here as the text
     * "null", which confirmBtn turns back into an empty string.
     */
    private var imei: String? = ""
    private var productid = ""
    private var serialnumber: String? = ""
    private var productype = ""
    /**
     * True when the current input is a serial number and false when it is a mobile number. The
     * scan buttons and text watchers set it; nextBtn, the scanner callback and the not-found
     * dialog read it.
     */
    var isScanICCID = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sellgoods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SellgoodsViewModel::class.java)
        viewModelUpdateProduct = ViewModelProviders.of(this).get(ItemCatalogViewModel::class.java)
        promoPopUpViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)

        // codeScanner() builds barcodedialog, which onResume reads. setDialogs() runs before
        // subscribeUI() so every dialog an observer can show already exists.
        codeScanner()
        buttonClick()
        setDialogs()
        subscribeUI()

    }

    override fun onResume() {
        super.onResume()
        // The preview is restarted only while the scan dialog is open, because onPause released
        // the camera.
        if (barcodedialog.isShowing) {
            codeScanner.startPreview()
        }
    }

    override fun onPause() {
        // Releases the camera held by the scanner; onResume brings the preview back if the dialog
        // is still showing.
        codeScanner.releaseResources()
        super.onPause()
    }

    lateinit var codeScanner: CodeScanner
    fun  buttonClick(){
        // Each scan button records which kind of value the scanner will produce before opening the
        // dialog, so decodeCallback knows which field to fill.
        scanMIN.setOnClickListener{
            isScanICCID = false
            barcodedialog.show()
            codeScanner.startPreview()
        }

        scanSerialNumber.setOnClickListener{
            isScanICCID = true
            barcodedialog.show()
            codeScanner.startPreview()
        }

        // Looks up the raw serial text, or the mobile number built from the prefix field followed
        // by the number field; for example, prefix text P and number 171234567 give P171234567.
        nextBtn.setOnClickListener {
                if (isScanICCID){
                    viewModel.getSellGoods(editSerialNumber.text.toString())
                }else{
                    viewModel.getSellGoodsviaMin("${editScanSIMPrefix.text.toString().trim()}${editScanSIM.text.toString().trim()}")
                }

        }

        // A sold item is refused here without a request. Otherwise the cached item fields, the
        // shown MIN and the expiry are posted with status "Sold", and a serial or imei that is
        // null or the text "null" is sent as an empty string.
        confirmBtn.setOnClickListener {
            if (itemStatus == "Sold" || itemStatus == "sold"){
                Toast.makeText(requireActivity(),"WARNING: This item is no longer available for selling",Toast.LENGTH_SHORT).show()
            }else{
                if (isScanICCID){
                    viewModelUpdateProduct.updateSellsGoodInventory(itemId, productid, serialnumber?.takeIf { it  != "null" } ?: "" , textMin.text.toString(), imei?.takeIf { it  != "null" } ?: "", textExpiry.text.toString(), "Sold")
                }else{
                    viewModelUpdateProduct.updateSellsGoodInventory(itemId, productid, serialnumber?.takeIf { it  != "null" } ?: "" , textMin.text.toString(), imei?.takeIf { it  != "null" } ?: "", textExpiry.text.toString(), "Sold")
                }

            }


        }




        // Typing a serial number clears the mobile-number field. That setText fires the other
        // watcher's empty branch, which disables nextBtn and hides the result panel. This watcher
        // then re-enables nextBtn only once the text is longer than 13 characters, that is 14 or
        // more.
        editSerialNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {                }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {                }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()){
                    editScanSIM.setText("")
                    isScanICCID = true
                    if (s.length > 13){
                        nextBtn.isEnabled = true
                        nextBtn.setBackgroundResource(R.drawable.btn_primary)
                    }
                }else{
                    // An emptied field puts the screen back into lookup state: nextBtn disabled
                    // but visible, and the result panel and confirmBtn hidden.
                    nextBtn.isEnabled = false
                    nextBtn.setBackgroundResource(R.drawable.btn_disabled)
                    nextBtn.visibility = View.VISIBLE
                    linearLayoutgoods.visibility = View.GONE
                    confirmBtn.visibility = View.GONE
                }
            }

        })
        // Mirror of the serial watcher for the mobile-number field: it clears the serial field and
        // sets isScanICCID to false.
        editScanSIM.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {                }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {                }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()){
                    editSerialNumber.setText("")
                    isScanICCID = false
                    // Nine characters is what the scanner callback leaves after removing a prefix;
                    // for example, 09171234567 becomes 171234567.
                    if (s.length == 9){
                        nextBtn.setBackgroundResource(R.drawable.btn_primary)
                        nextBtn.isEnabled = true
                    }
                }else{
                    nextBtn.isEnabled = false
                    nextBtn.setBackgroundResource(R.drawable.btn_disabled)
                    nextBtn.visibility = View.VISIBLE
                    linearLayoutgoods.visibility = View.GONE
                    confirmBtn.visibility = View.GONE
                }
            }

        })
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * added again on each onViewCreated.
     */
    fun subscribeUI(){
        // Handles a serial-number lookup. Only data[0] is used, and an empty data list opens the
        // not-found dialog.
        viewModel.sellgoodsData.observe(viewLifecycleOwner, Observer {
            it?.let {
                sellGoodsResponseviaMin = it

                if (!sellGoodsResponseviaMin!!.data.isEmpty()){
                    textBrand.setText(sellGoodsResponseviaMin!!.data[0].sellGoods.product_type)
                    textProduct.setText(sellGoodsResponseviaMin!!.data[0].sellGoods.product_name)
                    textMin.setText(sellGoodsResponseviaMin!!.data[0].sellGoods.min)
                    // An expiry containing "invalid date" in any letter case is shown as an empty
                    // field.
                    textExpiry.setText(if (sellGoodsResponseviaMin!!.data[0].sellGoods.ExpirationDate.toLowerCase().contains("invalid date")) "" else sellGoodsResponseviaMin!!.data[0].sellGoods.ExpirationDate)
                    itemStatus  = sellGoodsResponseviaMin!!.data[0].sellGoods.Item_status
                    imei = sellGoodsResponseviaMin!!.data[0].sellGoods.imei.toString()
                    productid = sellGoodsResponseviaMin!!.data[0].sellGoods.product_id
                    serialnumber = sellGoodsResponseviaMin!!.data[0].sellGoods.serial_number
                    itemId = sellGoodsResponseviaMin!!.data[0].id
                    productype = sellGoodsResponseviaMin!!.data[0].sellGoods.product_type.toString()

                    // A sold item keeps the screen in lookup state and shows a warning. Otherwise
                    // the details panel and confirmBtn replace nextBtn.
                    if (itemStatus == "Sold" || itemStatus == "sold"){
                        linearLayoutgoods.visibility = View.GONE
                        nextBtn.visibility = View.VISIBLE
                        confirmBtn.visibility = View.GONE
                        Toast.makeText(requireActivity(),"WARNING: This item is no longer available for selling",Toast.LENGTH_SHORT).show()
                    }else{
                        linearLayoutgoods.visibility = View.VISIBLE
                        nextBtn.visibility = View.GONE
                        confirmBtn.visibility = View.VISIBLE
                    }
                }else{
                    simPackNotFound.show()
                }

            }
        })

        // Same handling for a mobile-number lookup, writing into the same cached fields.
        viewModel.sellgoodsDataviaMin.observe(viewLifecycleOwner, Observer {
            it?.let {
                sellGoodsResponseviaMin = it

                if (!sellGoodsResponseviaMin!!.data.isEmpty()){
                    textBrand.setText(sellGoodsResponseviaMin!!.data[0].sellGoods.product_type)
                    textProduct.setText(sellGoodsResponseviaMin!!.data[0].sellGoods.product_name)
                    textMin.setText(sellGoodsResponseviaMin!!.data[0].sellGoods.min)
                    textExpiry.setText(if (sellGoodsResponseviaMin!!.data[0].sellGoods.ExpirationDate.toLowerCase().contains("invalid date")) "" else sellGoodsResponseviaMin!!.data[0].sellGoods.ExpirationDate)
                    itemStatus  = sellGoodsResponseviaMin!!.data[0].sellGoods.Item_status
                    imei = sellGoodsResponseviaMin!!.data[0].sellGoods.imei.toString()
                    productid = sellGoodsResponseviaMin!!.data[0].sellGoods.product_id
                    serialnumber = sellGoodsResponseviaMin!!.data[0].sellGoods.serial_number
                    itemId = sellGoodsResponseviaMin!!.data[0].id
                    productype = sellGoodsResponseviaMin!!.data[0].sellGoods.product_type.toString()

                    if (itemStatus == "Sold" || itemStatus == "sold"){
                        linearLayoutgoods.visibility = View.GONE
                        nextBtn.visibility = View.VISIBLE
                        confirmBtn.visibility = View.GONE
                        Toast.makeText(requireActivity(),"WARNING: This item is no longer available for selling",Toast.LENGTH_SHORT).show()
                    }else{
                        linearLayoutgoods.visibility = View.VISIBLE
                        nextBtn.visibility = View.GONE
                        confirmBtn.visibility = View.VISIBLE
                    }
                }else{
                    simPackNotFound.show()
                }
            }
        })

        // Shows the blocking progress dialog while the lookup request runs.
        viewModel.authProcessing.observe(viewLifecycleOwner, Observer {
            it?.let {
                if(it){
                    progressDialog.show()
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        // A message containing "item not found" in any case opens the not-found dialog; any other
        // text is shown as a toast.
        viewModel.message.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.toLowerCase().contains("item not found")){
                    simPackNotFound.show()
                }else{
                    Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
                }

            }
        })

        // Only status codes 404 and 422 open the not-found dialog; this observer ignores all other
        // codes.
        viewModel.errorStatuscode.observe(viewLifecycleOwner, Observer {
            when(it){
                404,422 -> {simPackNotFound.show()}
            }
        })

        // Result of the update call. On success with an empty MIN, the sale ends and the app
        // returns to a fresh NavigationActivity. On success with a MIN, the sold dialog offers the
        // next step.
        viewModelUpdateProduct.authSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it){
                    if (textMin.text.toString() == ""){
                        Toast.makeText(requireActivity(), "Successful Transaction", Toast.LENGTH_SHORT).show()
                        val activity = requireActivity()
                        activity.startActivity(Intent(activity, NavigationActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        })
                        activity.finish()
                    }else{
                        simPackSoldDialog.show()
                    }

                }else{
                    // On failure, an item whose status is exactly "Sold" still shows the sold
                    // dialog. Otherwise the update view model's message is shown as a toast.
                    if (itemStatus == "Sold"){
                        simPackSoldDialog.show()
                    }else{
                        // Earlier observers are removed first so repeated failures do not stack
                        // several toast observers on the same LiveData.
                        viewModelUpdateProduct.message.removeObservers(viewLifecycleOwner)
                        viewModelUpdateProduct.message.observe(viewLifecycleOwner, Observer {
                            it?.let {
                                Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
                            }
                        })
                    }

                }

            }
        })

        viewModelUpdateProduct.authProcessing.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // Answers the consent request sent from the sold dialog's later button. An active entry
        // shows its body as a promo image; an inactive one returns straight to NavigationActivity.
        promoPopUpViewModel.topUpConsentV3.observe(viewLifecycleOwner, Observer {
            if (it.isActive) {
                dataPopUpDialog(it.body)
            }else{
                val activity = requireActivity()
                activity.startActivity(Intent(activity, NavigationActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
                activity.finish()
            }
        })
        // If the consent request fails, the screen also returns to a fresh NavigationActivity.
        promoPopUpViewModel.contentAuthSuccess.observe(viewLifecycleOwner, Observer {
            if (!it) {
                val activity = requireActivity()
                activity.startActivity(Intent(activity, NavigationActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
                activity.finish()
                requireActivity().finish()
            }
        })
    }

    private fun setDialogs(){
        // Non-cancelable indeterminate dialog shared by the processing flags of both view models.
        progressDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true,0)
            .cancelable(false)
            .build()

        // The sold and not-found dialogs are both non-cancelable, so the user has to pick one of
        // their buttons.
        simPackSoldDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_product_sold, false)
            .cancelable(false)
            .build().apply {
                findViewById<ImageView>(R.id.dialogProductClose).setOnClickListener {
                    simPackSoldDialog.dismiss()
                }
                findViewById<Button>(R.id.dialogProductYes).setOnClickListener {
                    simPackSoldDialog.dismiss()
                    // The MIN shown for the sold item is passed on to the customer list screen.
                    val headertxt = this@SellgoodsFragment.textMin.text.toString()
                    requireActivity().startActivity<SukiListActivity>(
                        SukiListActivity.EXTRA_FRAGMENT_TAG to SukiListActivity.TAG_FRAGMENT_SUKI_LIST_SELL_GOODS,
                        "" to headertxt
                    )
                    requireActivity().finish()
                }
                findViewById<Button>(R.id.dialogProductLater).setOnClickListener {
                    simPackSoldDialog.dismiss()
                    // Requests the consent entry for a fixed identifier. The topUpConsentV3 and
                    // contentAuthSuccess observers handle the result.
                    promoPopUpViewModel.getTopUpConsentsV3("1b893792-37f7-43ee-8179-5abd32ff5e3c")
                }
            }

        simPackNotFound = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_product_not_found, false)
            .cancelable(false)
            .build().apply {
                findViewById<Button>(R.id.addProduct).setOnClickListener {

                    // Opens the inventory details screen with the value the user searched for and
                    // a scan tag that matches its kind, so the missing item can be added.
                    when(isScanICCID){
                        true ->
                            requireActivity().startActivity<SalesInventoryActivity>(SalesInventoryActivity.EXTRA_FRAGMENT_TAG to SalesInventoryActivity.TAG_FRAGMENT_DETAILS, "SalesInventoryActivity.EXTRA_SELL_GOODS_DATA" to this@SellgoodsFragment.editSerialNumber.text.toString().trim(), "SalesInventoryActivity.EXTRA_SELL_GOODS_SCAN_TAG" to ItemCatalogDetailsFragment.TAG_SCAN_IMEI)
                        false ->
                            requireActivity().startActivity<SalesInventoryActivity>(SalesInventoryActivity.EXTRA_FRAGMENT_TAG to SalesInventoryActivity.TAG_FRAGMENT_DETAILS, "SalesInventoryActivity.EXTRA_SELL_GOODS_DATA" to "${this@SellgoodsFragment.editScanSIMPrefix.text.toString().trim()}${this@SellgoodsFragment.editScanSIM.text.toString().trim()}", "SalesInventoryActivity.EXTRA_SELL_GOODS_SCAN_TAG" to ItemCatalogDetailsFragment.TAG_SCAN_MOBILE_NUMBER)
                    }
                }
                findViewById<ImageView>(R.id.productClose).setOnClickListener {
                    simPackNotFound.dismiss()
                }
            }
    }

    fun codeScanner(){

        // The scan dialog is built first because the scanner view lives in its custom layout.
        // Dismissing it, which includes back press since it is cancelable, stops the camera
        // preview.
        barcodedialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_barcodescanner, false)
            .cancelable(true)
            .dismissListener { codeScanner.stopPreview() }
            .build()

        codeScanner =
            CodeScanner(requireContext(), barcodedialog.findViewById<CodeScannerView>(R.id.scanner_viewbarcode))
        codeScanner.apply {
            camera = CodeScanner.CAMERA_BACK // or CAMERA_FRONT or specific camera id
            formats = CodeScanner.ALL_FORMATS // list of type BarcodeFormat,
            // ex. listOf(BarcodeFormat.QR_CODE)
            autoFocusMode =
                AutoFocusMode.SAFE // or CONTINUOUS
            // In continuous mode the scanner keeps decoding frames, so each callback branch
            // dismisses the dialog and stops the preview to keep a single result.
            scanMode =
                ScanMode.CONTINUOUS
            isAutoFocusEnabled = true // Whether to enable auto focus or not
            isFlashEnabled = false // Whether to enable flash or not
            // Callbacks
            decodeCallback = DecodeCallback {
                // Decode results are moved to the UI thread before any view is touched.
                requireActivity().runOnUiThread {
                    if (isScanICCID){
                        editSerialNumber.setText(it.text.toString())
                        // Moves the cursor to the end so further typing appends to the scanned
                        // serial.
                        editSerialNumber.setSelection(editSerialNumber.text.length)
                        barcodedialog.dismiss()
                        codeScanner.stopPreview()
                    }else{
                        // Strip the country or trunk prefix from the scanned mobile number
                        when{
                            // Cases are tried in order. For example, +639171234567 gives 171234567
                            // (every "+639" is removed), 639171234567 gives 171234567, 09171234567
                            // gives 171234567, and the ten-digit 9171234567 gives 171234567.
                            // Anything else is kept as scanned.
                            it.text.toString().contains("+639") -> {
                                editScanSIM.setText(it.text.toString().replace("+639", ""))
                            }

                            it.text.toString().take(3).contains("639") -> {
                                editScanSIM.setText(it.text.toString().substring(3, it.text.toString().length))
                            }
                            it.text.toString().take(3).contains("09") -> {
                                editScanSIM.setText(it.text.toString().substring(2, it.text.toString().length))
                            }

                            it.text.toString().length == 10 && it.text.toString()[0].toString() == "9" -> {
                                editScanSIM.setText(it.text.toString().substring(1, it.text.toString().length))
                            }

                            else -> {
                                editScanSIM.setText(it.text.toString())
                            }
                        }
                        // After a mobile-number scan the screen goes back to lookup state, so an
                        // earlier result is not left showing next to the new number.
                        editScanSIM.setSelection(editScanSIM.text.length)
                        barcodedialog.dismiss()
                        codeScanner.stopPreview()
                        nextBtn.visibility = View.VISIBLE
                        linearLayoutgoods.visibility = View.GONE
                        confirmBtn.visibility = View.GONE
                    }
                }

            }
            // Scanner errors are only logged and close the dialog; a scan button can open it
            // again.
            errorCallback = ErrorCallback {
                // or ErrorCallback.SUPPRESS
                requireActivity().runOnUiThread {
                    Log.v("error:", " " +it.message)
                    barcodedialog.dismiss()
                }
            }
        }

    }

    /**
     * Shows the promo image from the consent body. The figure and img markup around the address is
     * stripped, so <figure class="image"><img src="U" /></figure> becomes U, and text without that
     * markup passes through unchanged.
     */
    private fun dataPopUpDialog(webUrl: String) {
        PopUpDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_promo_dashboard_pop_up, false)
            .dismissListener { }
            .cancelable(false)
            .build()
            .apply {
                // The close button is the only way out of this non-cancelable dialog, and it
                // returns to a fresh NavigationActivity.
                findViewById<ImageView>(R.id.closeAds).setOnClickListener {
                    PopUpDialog.dismiss()
                    val activity = requireActivity()
                    activity.startActivity(Intent(activity, NavigationActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    activity.finish()

                }
            }

        val popupUrl = webUrl
            .replace("<figure class=\"image\"><img src=\"", "")
            .replace("\" /></figure>", "")

        // Glide starts loading into the dialog's image view before the dialog is shown.
        Glide.with(requireActivity())
            .load(popupUrl)
            .into(PopUpDialog.findViewById<ImageView>(R.id.imgAds))

        // The dialog appears 1.5 seconds later through a handler on the calling thread's looper.
        Handler().postDelayed(
            {
                PopUpDialog.show()
            }, 1500

        )
    }
}
