/*
 * Implements the add and edit form for one inventory item: product type, brand, serial number, SIM
 * number, IMEI, expiry date and status. On view creation the fragment builds its dialogs,
 * selection lists, scanner and LiveData observers, then fills the form from its arguments. It asks
 * ItemCatalogViewModel for product types and, once a type is chosen, for that type's products,
 * following each paging meta page by page. Scans, pickers and spinners write into shared fields
 * such as selectedProductType, selectedProductID and selectedItemStatus, which the Add or Save
 * button validates against the type's required fields and sends to postInventory or
 * updateInventory.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.ItemBrandanProductData
import com.smart.one_ka_partner_app.models.ItemCatalogData
import com.smart.one_ka_partner_app.models.ItemProductTypeData
import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.utils.StringHelper

import fr.ganfra.materialspinner.MaterialSpinner

import kotlinx.android.synthetic.main.fragment_item_catalog_details.view.*

import java.util.Calendar

/**
 * Acts as the callback for all three selection adapters, so picking a row in any overlay list ends
 * in onProductTypeSelect, onBrandSelect or onStatusSelect on this fragment.
 */
class ItemCatalogDetailsFragment : Fragment(),
    BrandSelectionAdapter.OnSelectItemCallback,
    StatusSelectionAdapter.OnSelectItemCallback,
    ProductTypeSelectionAdapter.OnSelectItemCallback
{

    // Scoped to this fragment through ViewModelProviders.of(this), so it lives as long as the
    // fragment.
    private lateinit var viewModel: ItemCatalogViewModel

    // Holds the latest paging meta for product types. The meta observer increments its currentPage
    // in place, and the list observer reads that counter to decide whether a new page replaces the
    // list or is appended to it.
    var productTypeSelectionMetaData: PaginationMeta? = null
    var productSelectionMetaData: PaginationMeta? = null

    // Each adapter is built in initSelectionRecyclerViews over the mutable lists below, so the
    // lists must be filled in place and never reassigned.
    private lateinit var productTypeSelectionAdapter: ProductTypeSelectionAdapter
    private lateinit var brandSelectionAdapter: BrandSelectionAdapter
    private lateinit var statusSelectionAdapter: StatusSelectionAdapter
    private lateinit var salesInventoryActivity: SalesInventoryActivity

    // The same list instances also back the spinner adapters built in setupSpinner, so every
    // change here shows in both the overlay lists and the spinners.
    private val productTypeList: MutableList<ItemProductTypeData> = mutableListOf()
    private val productList: MutableList<ItemBrandanProductData> = mutableListOf()
    private val statusList: MutableList<String> = mutableListOf()

    // Filled by initPageState in edit mode, by an overlay pick or by a spinner selection. The last
    // one to run wins, and the value is what isRequiredFieldsValid and the save calls use.
    private var selectedProductType = ""
    private var selectedProductID = ""
    private var selectedItemStatus = ""

    // Kept as the string "true" or "false" because that is how it travels in the arguments bundle;
    // every check compares it with the string "true".
    private var isPageStateEdit = "false"
    // Set only when the arguments carry an ItemCatalogData; the plain toEdit fields below are
    // copied from it so the rest of the code never reads this object again.
    private lateinit var toEditItemCatalogData: ItemCatalogData
    private var toEditID = ""
    private var toEditProductType = ""
    private var toEditProductID = ""
    private var toEditProduct = ""
    private var toEditSerialNumber = ""
    private var toEditMobileNumber = ""
    private var toEditIMEI = ""
    private var toEditExpiryDate = ""
    private var toEditItemStatus = ""


    // Replaced by initPageState with the option set for the current mode before its values are
    // copied into statusList.
    var itemStatus = arrayOf("Available", "Returned", "Defective")
    // Built in codeScanner() during onViewCreated; onPause and onResume read it, so that call must
    // happen before the fragment resumes.
    lateinit var barcodedialog: MaterialDialog

    private var extraSellGoodsData = ""
    private var extraSellGoodsScanTag = 0 // 2001: Serial No, 2002: SIM , 2003: IMEI

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_item_catalog_details, container, false)
    }

    // The setup order matters. Dialogs and selection adapters must exist before subscribeUI,
    // because the observers show the dialogs and push data into the adapters. initPageState must
    // fill statusList before setupSpinner wraps that list in the status spinner adapter.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        salesInventoryActivity = activity as SalesInventoryActivity
        salesInventoryActivity.setToolbarVisible()
        salesInventoryActivity.setFragmentTag(SalesInventoryActivity.TAG_FRAGMENT_DETAILS)

        val toolbarTitle = salesInventoryActivity.findViewById<TextView>(R.id.toolbarTitlecatalog)
        toolbarTitle.text="Add Product"

        val ivAdd = salesInventoryActivity.findViewById<ImageView>(R.id.toolbarAdd)
        ivAdd.visibility = View.GONE

            // The remaining steps all need the fragment's view, which requireView() supplies from
            // this point on.
            viewModel = ViewModelProviders.of(this).get(ItemCatalogViewModel::class.java)
            setDialogs()
            initSelectionRecyclerViews()
            setEvents()
            buttonClick()
            // Must run here rather than later: onResume reads barcodedialog, and lateinit would
            // throw if it were unset.
            codeScanner()
            // Observers use viewLifecycleOwner, so they stop when the view is destroyed even if
            // the fragment instance is kept.
            subscribeUI()
            initPageState()

            // Starts at the ViewModel's default page. Any further pages are fetched by the
            // productTypeSelectionMeta observer in subscribeUI.
            viewModel.getInventoryProductTypes()

            // In add mode selectedProductType is still empty here, so the fallback branch of
            // showRequiredFields runs. In edit mode it already holds the stored type.
            showRequiredFields(selectedProductType)
            setupSpinner()

    }

    // Reads the arguments and puts the form into edit or add mode. Edit mode copies the stored
    // item into the fields and the spinner hints, chooses the status options allowed for the
    // current status, and shows Save. Add mode clears the form, offers the three starting
    // statuses, shows Add and applies any value passed in from the sell goods flow.
    private fun initPageState(){

        // Edit state is read only when an ItemCatalogData is present, so passing EXTRA_IS_EDIT as
        // "true" without data still leaves the page in add mode.
        arguments?.let { args ->

            if(args.getSerializable(EXTRA_ITEM_CATALOG_DATA)!=null){
                isPageStateEdit   = args.getSerializable(EXTRA_IS_EDIT) as String
                toEditItemCatalogData = args.getSerializable(EXTRA_ITEM_CATALOG_DATA) as ItemCatalogData

                toEditID = toEditItemCatalogData.id
                // toString() on a missing product_type or imei gives the text "null", which is why
                // both are checked for "null" further down.
                toEditProductType = toEditItemCatalogData.itemCatalog.product_type.toString()
                toEditProductID = toEditItemCatalogData.itemCatalog.product_id
                toEditProduct = toEditItemCatalogData.itemCatalog.product_name
                toEditSerialNumber = toEditItemCatalogData.itemCatalog.serial_number
                toEditMobileNumber = toEditItemCatalogData.itemCatalog.min
                toEditIMEI = toEditItemCatalogData.itemCatalog.imei.toString()
                toEditExpiryDate = toEditItemCatalogData.itemCatalog.ExpirationDate
                toEditItemStatus = toEditItemCatalogData.itemCatalog.item_status
            }

        }

        // The string comparison is exact and case sensitive, so only "true" turns on edit mode.
        var isEdit = isPageStateEdit.equals("true")

        if(isEdit){

            val toolbarTitle = salesInventoryActivity.findViewById<TextView>(R.id.toolbarTitlecatalog)
            toolbarTitle.text="Update Product"

            // A stored type that became the text "null" is treated as no type, so
            // showRequiredFields and isRequiredFieldsValid fall into their fallback branches.
            selectedProductType = if (toEditProductType.lowercase().contains("null")){
                ""
            }else{
                toEditProductType
            }
            selectedProductID = toEditProductID
            // Normalises the status to an initial capital so it matches the spinner options and
            // the "Sold" checks. For example "SOLD" or "sold" becomes "Sold".
            selectedItemStatus = toEditItemStatus.substring(0, 1).uppercase() + toEditItemStatus.substring(1).lowercase()

            requireView().editProductType.setText(selectedProductType)
            requireView().editBrand.setText(toEditProduct)
            requireView().editSerialNumber.setText(toEditSerialNumber)
            // Splits the stored number so that only the part after the prefix goes into editSIM.
            // When saving, editSIMPrefix is put back in front of it.
            toEditMobileNumber = toEditMobileNumber ?: ""
            // Numbers of four characters or fewer are shown unchanged. The branches are tried in
            // order, and each one strips the country or trunk code together with the leading 9.
            // For example "+639171234567", "639171234567", "09171234567" and "9171234567" all
            // become "171234567".
            if(toEditMobileNumber.length > 4){
                // Holds the first three characters. The "09" test matches them anywhere in those
                // three, so "091…" matches but "+63…" does not.
                val mobTrio = toEditMobileNumber.substring(0,3)
                if(toEditMobileNumber.contains("+639")){
                    requireView().editSIM.setText(toEditMobileNumber.replace("+639", ""))
                }else if (mobTrio.contains("639")){
                    requireView().editSIM.setText(toEditMobileNumber.substring(3, toEditMobileNumber.length))
                }else if(mobTrio.contains("09")){
                    requireView().editSIM.setText(toEditMobileNumber.substring(2, toEditMobileNumber.length))
                }else if(toEditMobileNumber.length == 10 && toEditMobileNumber[0].toString() == "9"){
                    requireView().editSIM.setText(toEditMobileNumber.substring(1, toEditMobileNumber.length))
                }else{
                    requireView().editSIM.setText(toEditMobileNumber)
                }
            }else{
                requireView().editSIM.setText(toEditMobileNumber)
            }
            // A missing IMEI or an expiry stored as "invalid date" shows as an empty field instead
            // of that text.
            requireView().editIMEI.setText(if (toEditIMEI.lowercase()
                    .contains("null")
            ) "" else toEditIMEI)
            requireView().editExpiry.setText(if (toEditExpiryDate.lowercase()
                    .contains("invalid date")
            ) "" else toEditExpiryDate)
            requireView().editItemStatus.setText(selectedItemStatus)



            // The spinners show the stored values through their hints rather than a selected row,
            // because their lists are still loading at this point.
            requireView().spinnerProductType.setSelection(0)
            requireView().spinnerProductType.setHint(selectedProductType)
            requireView().spinnerBrand.setSelection(0)
            requireView().spinnerBrand.setHint(toEditProduct)

            requireView().spinnerItemStatus.setSelection(0)
            requireView().spinnerItemStatus.setHint(selectedItemStatus)

            // Sold items may only become Returned or Defective, and their fields are locked
            if (requireView().editItemStatus.text.toString().trim() == "Sold") {
                // A sold item may only move to Returned or Defective, and fieldStatus(false) locks
                // every identifying field and scan button. Because the status text was set just
                // above, this test sees the stored status.
                val soldstatus = arrayOf("Returned", "Defective")
                itemStatus = soldstatus
                statusList.addAll(itemStatus)

                fieldStatus(false)
            }else{

                // Any other stored status can move to any of the four values, Sold included.
                val allstatus = arrayOf("Sold","Available", "Returned", "Defective")
                itemStatus = allstatus
                statusList.addAll(itemStatus)
                fieldStatus(true)
            }


            // Edit mode swaps the buttons, so only saveBtn, and through it updateInventory, can be
            // used.
            requireView().addBtn.visibility = View.GONE
            requireView().saveBtn.visibility = View.VISIBLE
        }else{
            val toolbarTitle = salesInventoryActivity.findViewById<TextView>(R.id.toolbarTitlecatalog)
            toolbarTitle.text="Add Product"

            requireView().editProductType.setText("")
            requireView().editBrand.setText("")
            requireView().editSerialNumber.setText("")
            requireView().editSIM.setText("")
            requireView().editIMEI.setText("")
            requireView().editExpiry.setText("")
            requireView().editItemStatus.setText("")


            requireView().spinnerProductType.setSelection(0)
            requireView().spinnerProductType.setHint("Select Product Type *")
            requireView().spinnerBrand.setSelection(0)
            requireView().spinnerBrand.setHint("Select Brand *")

            requireView().spinnerItemStatus.setSelection(0)
            requireView().spinnerItemStatus.setHint("Select Status *")

            // A new item cannot start as Sold, so that option is left out here.
            val allstatus = arrayOf("Available", "Returned", "Defective")
            itemStatus = allstatus
            statusList.addAll(itemStatus)
            fieldStatus(true)
            // Index 1 of this list is "Returned". Whether that row is the one selected depends on
            // how the spinner counts its hint row.
            requireView().spinnerItemStatus.setSelection(1)


            requireView().addBtn.visibility = View.VISIBLE
            requireView().saveBtn.visibility = View.GONE

            // Runs only in add mode, so a value passed in from the sell goods flow is never
            // applied to an item being edited.
            addProductFromSellGoods()
        }


    }



    // Turns input on or off for every identifying field, scan button and type or brand spinner.
    // The status field is left alone, so a sold item can still change its status.
    private fun fieldStatus(status: Boolean) {
        requireView().editProductType.isEnabled = status
        requireView().editBrand.isEnabled = status
        requireView().editSerialNumber.isEnabled = status
        requireView().editSIMPrefix.isEnabled = status
        requireView().editSIM.isEnabled = status
        requireView().editIMEI.isEnabled = status
        requireView().scanICCID.isEnabled = status
        requireView().scanSIM.isEnabled = status
        requireView().scanIMEI.isEnabled = status
        requireView().editExpiry.isEnabled = status
        requireView().spinnerProductType.isEnabled = status
        requireView().spinnerProductType.isClickable = status
        requireView().spinnerBrand.isEnabled = status
        requireView().spinnerBrand.isClickable = status
    }




    // Puts one value passed in from the sell goods flow into the field that
    // EXTRA_SELL_GOODS_SCAN_TAG names. Both a missing and an empty value are skipped, and an
    // unknown tag does nothing.
    private fun addProductFromSellGoods() {

        arguments?.let { args ->
            if (args.getString(EXTRA_SELL_GOODS_DATA) != null && args.getString(EXTRA_SELL_GOODS_DATA) != "") {

                // The not-null check above makes this cast succeed.
                extraSellGoodsData = args.getString(EXTRA_SELL_GOODS_DATA) as String
                extraSellGoodsScanTag = args.getInt(EXTRA_SELL_GOODS_SCAN_TAG)

                // Mobile numbers go through the same prefix stripping as initPageState and the
                // scanner, so editSIM always holds the digits after the prefix.
                when (extraSellGoodsScanTag) {
                    TAG_SCAN_SERIAL_NUMBER -> {
                        requireView().editSerialNumber.setText(extraSellGoodsData)
                    }

                    TAG_SCAN_MOBILE_NUMBER -> {
                        if (extraSellGoodsData.length > 4) {
                            val mobTrio = extraSellGoodsData.substring(0,3)
                            if(extraSellGoodsData.contains("+639")){
                                requireView().editSIM.setText(extraSellGoodsData.replace("+639", ""))
                            }else if (mobTrio.contains("639")){
                                requireView().editSIM.setText(extraSellGoodsData.substring(3, extraSellGoodsData.length))
                            }else if(mobTrio.contains("09")){
                                requireView().editSIM.setText(extraSellGoodsData.substring(2, extraSellGoodsData.length))
                            }else if(extraSellGoodsData.length == 10 && extraSellGoodsData[0].toString() == "9"){
                                requireView().editSIM.setText(extraSellGoodsData.substring(1, extraSellGoodsData.length))
                            }else{
                                requireView().editSIM.setText(extraSellGoodsData)
                            }
                        }else {
                            requireView().editSIM.setText(extraSellGoodsData)
                        }
                    }

                    TAG_SCAN_IMEI -> {
                        requireView().editIMEI.setText(extraSellGoodsData)
                    }

                    else -> {
                    }
                }
            }

        }
    }



    // Connects the ViewModel's LiveData to the views: loading state, messages, paged product type
    // and product lists, and save results. Null emissions are ignored throughout.
    fun subscribeUI(){

        // The progress dialog is not cancelable, so it closes only when this emits false or a
        // success response arrives.
        viewModel.authProcessing.observe(viewLifecycleOwner, Observer { isLoading ->
            if(isLoading != null){
                if (isLoading){
                    progressDialog.show()
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.message.observe(viewLifecycleOwner, Observer { message ->
            if (message != null){
                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
            }

        })

        viewModel.errorMessage.observe(viewLifecycleOwner, Observer { errMessage ->
            if (errMessage != null){
                Toast.makeText(requireActivity(), errMessage, Toast.LENGTH_LONG).show()
            }

        })

        // An empty page changes nothing. Otherwise the list is replaced unless the stored meta
        // says a later page is loading, in which case the page is appended.
        viewModel.productTypeList.observe(viewLifecycleOwner, Observer { ptList ->
            ptList?.let { ptList ->
                if(ptList.isNotEmpty()){
                    // Appended pages do not call updateList; they rely on productTypeList being
                    // the list the adapter already holds.
                    productTypeSelectionMetaData?.let { metaData ->
                        if(metaData.pagination.currentPage > 1){
                            productTypeList.addAll(ptList)
                        } else {
                            // Before any meta has arrived, and whenever the stored meta is on page
                            // 1, the list is rebuilt from this emission.
                            productTypeList.clear()
                            productTypeList.addAll(ptList)
                            this.productTypeSelectionAdapter.updateList(ptList)
                        }
                    }?:run{
                        productTypeList.clear()
                        productTypeList.addAll(ptList)
                        this.productTypeSelectionAdapter.updateList(ptList)
                    }

                    // In add mode the brand spinner stays locked after types load, until a type is
                    // picked in the type spinner.
                    if(isPageStateEdit!="true"){
                        requireView().spinnerBrand.isEnabled = false
                        requireView().spinnerBrand.isClickable = false
                    }
                }
            }
        })

        // Drives paging. Each meta that reports more pages bumps currentPage and asks for that
        // page. For example, with totalPages 3 a page-1 meta becomes 2 and fetches "2", and the
        // page-2 meta then fetches "3".
        viewModel.productTypeSelectionMeta.observe(viewLifecycleOwner, Observer { meta ->
            meta?.let {
                this.productTypeSelectionMetaData = meta
                productTypeSelectionMetaData?.let { metaData ->
                    if(metaData.pagination.currentPage < metaData.pagination.totalPages){
                        // The increment changes the stored meta itself, so the next list emission
                        // sees currentPage above 1 and appends.
                        metaData.pagination.currentPage++
                        this.viewModel.getInventoryProductTypes(metaData.pagination.currentPage.toString())
                    }
                }
            }
        })

        // Unlike product types, an empty product page still clears the list when on page 1, so
        // switching to a type with no products empties the brand choices.
        viewModel.product.observe(viewLifecycleOwner, Observer { pdtList ->
            pdtList?.let { pList ->
                productSelectionMetaData?.let { metaData ->
                    if(metaData.pagination.currentPage > 1){
                        productList.addAll(pList)
                    } else {
                        productList.clear()
                        productList.addAll(pList)
                        this.brandSelectionAdapter.updateList(pList)
                    }
                }?:run{
                    productList.clear()
                    productList.addAll(pList)
                    this.brandSelectionAdapter.updateList(pList)
                }

            }
        })

        // Follows the same paging as product types, and every later page is requested for the
        // current selectedProductType.
        viewModel.productSelectionMeta.observe(viewLifecycleOwner, Observer { meta ->
            meta?.let {
                this.productSelectionMetaData = meta
                productSelectionMetaData?.let { metaData ->
                    if(metaData.pagination.currentPage < metaData.pagination.totalPages){
                        metaData.pagination.currentPage++
                        this.viewModel.getInventoryProducts(metaData.pagination.currentPage.toString(), selectedProductType)
                    }
                }
            }
        })

        // Add and update both end in the success dialog. Its show listener then starts the timed
        // return to a fresh SalesInventoryActivity set up in setDialogs.
        viewModel.authSuccessAddProduct.observe(viewLifecycleOwner, Observer {response ->
            if (response!=null) {
                if (response) {
                    progressDialog.dismiss()
                    successDialog.findViewById<TextView>(R.id.msg).text = "Product Successfully Added"
                    successDialog.show()
                }
            }
        })

        viewModel.authSuccess.observe(viewLifecycleOwner, Observer { response ->
            if(response!=null){
                if(response){
                    progressDialog.dismiss()
                    successDialog.findViewById<TextView>(R.id.msg).text = "Product Successfully Updated"
                    successDialog.show()
                }
            }
        })

        // A true value here closes the success dialog. Its dismiss listener removes the pending
        // restart, so the user stays on this page.
        viewModel.statuscode.observe(viewLifecycleOwner, Observer { response ->
            if(response!=null){
                if(response){
                    successDialog.dismiss()
                }
            }
        })

    }


    // Each overlay list gets its own vertical layout manager and an adapter over the shared list.
    // This fragment is passed as the callback for every adapter.
    private fun initSelectionRecyclerViews() {
        val productTypeLayoutManager = LinearLayoutManager(salesInventoryActivity)
        productTypeSelectionAdapter = ProductTypeSelectionAdapter(
            salesInventoryActivity,
            productTypeList,
            this
        )
        requireView().rvSelectionProductType.layoutManager = productTypeLayoutManager
        requireView().rvSelectionProductType.adapter = productTypeSelectionAdapter

        val brandLayoutManager = LinearLayoutManager(salesInventoryActivity)
        brandSelectionAdapter = BrandSelectionAdapter(
            salesInventoryActivity,
            productList,
            this
        )
        requireView().rvSelectionBrand.layoutManager = brandLayoutManager
        requireView().rvSelectionBrand.adapter = brandSelectionAdapter

        val statusLayoutManager = LinearLayoutManager(salesInventoryActivity)
        statusSelectionAdapter = StatusSelectionAdapter(
            salesInventoryActivity,
            statusList,
            this
        )
        requireView().rvSelectionStatus.layoutManager = statusLayoutManager
        requireView().rvSelectionStatus.adapter = statusSelectionAdapter
    }

    // Tapping a field opens the overlay list that matches it. Tapping the overlay background or
    // its header sends tag 0, which closes it.
    private fun setEvents(){
        requireView().editProductType.setOnClickListener {
            triggerSelectionDialog(TAG_SELECTION_PRODUCT_TYPE)
        }
        requireView().editBrand.setOnClickListener {
            // Brands are loaded per product type, so the brand list cannot be opened until a type
            // has been chosen.
            if(selectedProductType.isEmpty()){
                Toast.makeText(salesInventoryActivity, "Please select a Product Type first", Toast.LENGTH_SHORT).show()
            } else {
                triggerSelectionDialog(TAG_SELECTION_BRAND)
            }
        }

        requireView().editItemStatus.setOnClickListener {
            triggerSelectionDialog(TAG_SELECTION_STATUS)
        }

        requireView().layoutSelection.setOnClickListener {
            triggerSelectionDialog(0)
        }

        requireView().tvSelectionHeader.setOnClickListener {
            triggerSelectionDialog(0)
        }


    }

    // Shows at most one of the three overlay lists. For the known tags the main layout stops being
    // focusable and clickable while the overlay is open. Tag 0 and any other value hide the
    // overlay and make the main layout usable again.
    private fun triggerSelectionDialog(selectionTag: Int){
        when(selectionTag){

            TAG_SELECTION_PRODUCT_TYPE -> {
                requireView().layoutMain.isFocusable = false
                requireView().layoutMain.isClickable = false
                requireView().layoutSelection.visibility = View.VISIBLE
                requireView().tvSelectionHeader.text = "Select Product Type"
                requireView().rvSelectionProductType.visibility = View.VISIBLE
                requireView().rvSelectionBrand.visibility = View.GONE
                requireView().rvSelectionStatus.visibility = View.GONE
            }

            TAG_SELECTION_BRAND -> {
                requireView().layoutMain.isFocusable = false
                requireView().layoutMain.isClickable = false
                requireView().layoutSelection.visibility = View.VISIBLE
                requireView().tvSelectionHeader.text = "Select Brand"
                requireView().rvSelectionProductType.visibility = View.GONE
                requireView().rvSelectionBrand.visibility = View.VISIBLE
                requireView().rvSelectionStatus.visibility = View.GONE
            }

            TAG_SELECTION_STATUS -> {
                requireView().layoutMain.isFocusable = false
                requireView().layoutMain.isClickable = false
                requireView().layoutSelection.visibility = View.VISIBLE
                requireView().tvSelectionHeader.text = "Select Status"
                requireView().rvSelectionProductType.visibility = View.GONE
                requireView().rvSelectionBrand.visibility = View.GONE
                requireView().rvSelectionStatus.visibility = View.VISIBLE
            }

            else -> {
                // This branch is also the close path used after every selection callback.
                requireView().layoutMain.isFocusable = true
                requireView().layoutMain.isClickable = true
                requireView().layoutSelection.visibility = View.GONE
                requireView().tvSelectionHeader.text = ""
                requireView().rvSelectionProductType.visibility = View.GONE
                requireView().rvSelectionBrand.visibility = View.GONE
                requireView().rvSelectionStatus.visibility = View.GONE
            }
        }
    }

    // Changing the type clears the chosen brand, because brands belong to a type. Products are
    // then reloaded from page 1 and the required-field hints are updated.
    override fun onProductTypeSelect(item: ItemProductTypeData) {
        selectedProductType = item.id
        selectedProductID = ""
        requireView().editBrand.setText("")
        requireView().editProductType.setText(selectedProductType)
        triggerSelectionDialog(0)

        // Clearing the meta first makes the first product response replace the old type's list
        // instead of being appended to it.
        productSelectionMetaData = null
        this.viewModel.getInventoryProducts("1", selectedProductType)
        showRequiredFields(selectedProductType)
    }

    // Only the product id is kept for saving; the name is for display.
    override fun onBrandSelect(item: ItemBrandanProductData) {
        selectedProductID = item.id
        requireView().editBrand.setText(item.itemBrandanProduct.name)
        triggerSelectionDialog(0)
    }

    // The picked string is used as is, in the same capitalised form as the status options.
    override fun onStatusSelect(item: String) {
        selectedItemStatus = item
        requireView().editItemStatus.setText(selectedItemStatus)
        triggerSelectionDialog(0)
    }


    // Matches the type id case-insensitively against the three known types. It shows or hides the
    // serial and IMEI rows and sets hints where an asterisk marks the fields that
    // isRequiredFieldsValid will require. When the status field reads "Sold", every hint is
    // blanked instead.
    private fun showRequiredFields(productTypeID: String){

        // For SIM the serial and IMEI rows are hidden and cleared, so a stale value from an
        // earlier type cannot be saved with a SIM item.
        if (productTypeID.lowercase() == TAG_PRODUCT_TYPE_SIM.lowercase()) {
            requireView().layoutSerialNumber.visibility = View.GONE
            requireView().layoutIMEI.visibility = View.GONE
            requireView().editSerialNumber.setText("")
            requireView().editIMEI.setText("")

            // The status text is read from the field, so in edit mode this depends on
            // initPageState having set it first.
            if (requireView().editItemStatus.text.toString().trim() == "Sold") {
                requireView().editProductType.setHint("")
                requireView().editBrand.setHint("")
                requireView().editSerialNumber.setHint("")
                requireView().editSIM.setHint("")
                requireView().editIMEI.setHint("")
                requireView().editExpiry.setHint("")
                requireView().editItemStatus.setHint("")
            } else {
                requireView().editProductType.setHint("Select Product Type *")
                requireView().editBrand.setHint("Select Brand *")
                requireView().editSerialNumber.setHint("Scan or enter Serial No")
                requireView().editSIM.setHint(" Scan or enter SIM Number *")
                requireView().editIMEI.setHint("Scan or enter IMEI")
                requireView().editExpiry.setHint("Enter Expiry Date (SIM) *")
                requireView().editItemStatus.setHint("Select Status *")
            }
        } else if (productTypeID.lowercase() == TAG_PRODUCT_TYPE_PHONE.lowercase()) {
            requireView().layoutSerialNumber.visibility = View.VISIBLE
            requireView().layoutIMEI.visibility = View.VISIBLE
            if (requireView().editItemStatus.text.toString().trim() == "Sold") {
                requireView().editProductType.setHint("")
                requireView().editBrand.setHint("")
                requireView().editSerialNumber.setHint("")
                requireView().editSIM.setHint("")
                requireView().editIMEI.setHint("")
                requireView().editExpiry.setHint("")
                requireView().editItemStatus.setHint("")
            } else {
                requireView().editProductType.setHint("Select Product Type *")
                requireView().editBrand.setHint("Select Brand *")
                requireView().editSerialNumber.setHint("Scan or enter Serial No *")
                requireView().editSIM.setHint(" Scan or enter SIM Number")
                requireView().editIMEI.setHint("Scan or enter IMEI *")
                requireView().editExpiry.setHint("Enter Expiry Date (SIM)")
                requireView().editItemStatus.setHint("Select Status *")
            }
        } else {
            // For Device And Sim the SIM, IMEI and expiry hints are starred and the serial hint is
            // not, matching the checks in isRequiredFieldsValid.
            if (productTypeID.lowercase().toString() == TAG_PRODUCT_TYPE_DEVICE_AND_SIM.lowercase()) {
                requireView().layoutSerialNumber.visibility = View.VISIBLE
                requireView().layoutIMEI.visibility = View.VISIBLE

                if (requireView().editItemStatus.text.toString().trim() == "Sold") {
                    requireView().editProductType.setHint("")
                    requireView().editBrand.setHint("")
                    requireView().editSerialNumber.setHint("")
                    requireView().editSIM.setHint("")
                    requireView().editIMEI.setHint("")
                    requireView().editExpiry.setHint("")
                    requireView().editItemStatus.setHint("")
                } else {
                    requireView().editProductType.setHint("Select Product Type *")
                    requireView().editBrand.setHint("Select Brand *")
                    requireView().editSerialNumber.setHint("Scan or enter Serial No")
                    requireView().editSIM.setHint(" Scan or enter SIM Number *")
                    requireView().editIMEI.setHint("Scan or enter IMEI *")
                    requireView().editExpiry.setHint("Enter Expiry Date (SIM) *")
                    requireView().editItemStatus.setHint("Select Status *")
                }
            } else {
                // This branch covers an empty or unknown type, as on first load in add mode, and
                // stars only the type and brand hints.
                requireView().layoutSerialNumber.visibility = View.VISIBLE
                requireView().layoutIMEI.visibility = View.VISIBLE
                if (requireView().editItemStatus.text.toString().trim() == "Sold") {
                    requireView().editProductType.setHint("")
                    requireView().editBrand.setHint("")
                    requireView().editSerialNumber.setHint("")
                    requireView().editSIM.setHint("")
                    requireView().editIMEI.setHint("")
                    requireView().editExpiry.setHint("")
                    requireView().editItemStatus.setHint("")
                } else {
                    requireView().editProductType.setHint("Select Product Type *")
                    requireView().editBrand.setHint("Select Brand *")
                    requireView().editSerialNumber.setHint("Scan or enter Serial No")
                    requireView().editSIM.setHint(" Scan or enter SIM Number")
                    requireView().editIMEI.setHint("Scan or enter IMEI")
                    requireView().editExpiry.setHint("Enter Expiry Date (SIM)")
                    requireView().editItemStatus.setHint("Select Status")
                }
            }
        }
    }

    // Shown and dismissed by the authProcessing observer and dismissed again on any success
    // response.
    private lateinit var progressDialog: MaterialDialog

    private lateinit var successDialog: MaterialDialog


    // Builds both dialogs once per view. The success dialog gets a timer: showing it posts a 2000
    // ms runnable that, if the dialog is still up, dismisses it and restarts
    // SalesInventoryActivity with a cleared task. Dismissing the dialog first removes that
    // runnable.
    private fun setDialogs() {
        // progress Dialog
        progressDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..").progress(true, 0).cancelable(false).build()

        // success Dialog, which returns to a fresh SalesInventoryActivity once it is shown and timed out
        successDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_successful_add_load_wallet, false)
            .cancelable(false)
            .build()

        // The same success layout is reused for both the add and update messages, so only the msg
        // text is changed per use.
        successDialog.findViewById<TextView>(R.id.subMsg).visibility = View.GONE

        // Handler() with no argument binds to the looper of the calling thread, which here is the
        // main thread during onViewCreated.
        val handler = Handler()
        val runnable = Runnable {
            if (successDialog.isShowing) {
                successDialog.dismiss()
                requireActivity().apply {
                    startActivity(Intent(this, SalesInventoryActivity::class.java ).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    finish()
                }
            }
        }
        // Any dismissal cancels the pending restart, including the dismissal that the statuscode
        // observer triggers.
        successDialog.setOnDismissListener { handler.removeCallbacks(runnable) }
        // Runs again on every show, so each success display gets a fresh 2000 ms delay.
        successDialog.setOnShowListener { handler.postDelayed(runnable, 2000) }

    }

    // Each scan button records which field the next decoded barcode should fill, then opens the
    // scanner dialog and starts the camera preview. The Add and Save buttons build the full SIM
    // number and validate before calling the ViewModel.
    fun buttonClick(){
        requireView().scanICCID.setOnClickListener {
            // The decode callback reads scanTag at decode time, so the last button pressed decides
            // where the result lands.
            scanTag = TAG_SCAN_SERIAL_NUMBER
            barcodedialog.show()
            codeScanner.startPreview()
        }

        requireView().scanSIM.setOnClickListener {
            scanTag = TAG_SCAN_MOBILE_NUMBER
            barcodedialog.show()
            codeScanner.startPreview()
        }

        requireView().scanIMEI.setOnClickListener {
            scanTag = TAG_SCAN_IMEI
            barcodedialog.show()
            codeScanner.startPreview()
        }

        // Expiry is filled only through the date picker, which writes yyyy-MM-dd.
        requireView().editExpiry.setOnClickListener {
            setDate()
        }

        // The number sent is editSIMPrefix followed by editSIM. An empty editSIM sends "" rather
        // than the prefix alone.
        requireView().addBtn.setOnClickListener {

            var simnumber = ""

            // The prefix rebuilt here matches the stripping done when the SIM field was filled.
            if (requireView().editSIM.text.toString().trim().isNotEmpty()){
                simnumber = requireView().editSIMPrefix.text.toString().trim() + requireView().editSIM.text.toString().trim()
            }

            if (isRequiredFieldsValid(selectedProductType)){


                viewModel.postInventory(selectedProductID, requireView().editSerialNumber.text.toString(),simnumber,requireView().editIMEI.text.toString(),requireView().editExpiry.text.toString(),selectedItemStatus)

            }



        }

        // Same as Add, but the update also carries toEditID. That value is set only in edit mode,
        // which is the only mode where this button is shown.
        requireView().saveBtn.setOnClickListener {

            var simnumber = ""

            if (requireView().editSIM.text.toString().trim().isNotEmpty()){
                simnumber = requireView().editSIMPrefix.text.toString().trim() + requireView().editSIM.text.toString().trim()
            }


            if (isRequiredFieldsValid(selectedProductType)){

                // Serial, IMEI and expiry are sent untrimmed, exactly as the fields hold them.
                viewModel.updateInventory(toEditID,selectedProductID, requireView().editSerialNumber.text.toString(),simnumber,requireView().editIMEI.text.toString(),requireView().editExpiry.text.toString(),selectedItemStatus)

            }

        }

    }


    // Checks the fields the type requires in a fixed order. It shows a toast for the first missing
    // one and returns false. The type is matched case-insensitively; an empty or unknown type
    // fails with "Product Type is required".
    private fun isRequiredFieldsValid(productTypeID: String) : Boolean{
        if (productTypeID.lowercase() == TAG_PRODUCT_TYPE_SIM.lowercase()) {
            if (requireView().editSIM.text.toString().trim().isEmpty()) {
                Toast.makeText(requireContext(), "Mobile Number is required", Toast.LENGTH_SHORT).show()
                return false
            } else if (requireView().editExpiry.text.toString().trim().isEmpty()) {
                Toast.makeText(requireContext(), "Expiry Date (SIM) is required", Toast.LENGTH_SHORT).show()
                return false
            } else if (selectedItemStatus.trim().isEmpty()) {
                Toast.makeText(requireContext(), "Item Status is required", Toast.LENGTH_SHORT).show()
                return false
            }
        } else if (productTypeID.lowercase() == TAG_PRODUCT_TYPE_PHONE.lowercase()) {
            if (requireView().editSerialNumber.text.toString().trim().isEmpty()) {
                Toast.makeText(requireContext(), "Serial Number is required", Toast.LENGTH_SHORT).show()
                return false
            } else if (requireView().editIMEI.text.toString().trim().isEmpty()) {
                Toast.makeText(requireContext(), "IMEI is required", Toast.LENGTH_SHORT).show()
                return false
            }  else if (selectedItemStatus.trim().isEmpty()) {
                Toast.makeText(requireContext(), "Item Status is required", Toast.LENGTH_SHORT).show()
                return false
            }
        } else {
            // Device And Sim needs SIM, IMEI, expiry and status but not the serial number.
            if (productTypeID.lowercase().toString() == TAG_PRODUCT_TYPE_DEVICE_AND_SIM.lowercase()) {
                if (requireView().editSIM.text.toString().trim().isEmpty()) {
                    Toast.makeText(requireContext(), "Mobile Number is required", Toast.LENGTH_SHORT).show()
                    return false
                } else if (requireView().editIMEI.text.toString().trim().isEmpty()) {
                    Toast.makeText(requireContext(), "IMEI is required", Toast.LENGTH_SHORT).show()
                    return false
                } else if (requireView().editExpiry.text.toString().trim().isEmpty()) {
                    Toast.makeText(requireContext(), "Expiry Date (SIM) is required", Toast.LENGTH_SHORT).show()
                    return false
                } else if (selectedItemStatus.trim().isEmpty()) {
                    Toast.makeText(requireContext(), "Item Status is required", Toast.LENGTH_SHORT).show()
                    return false
                }
            } else {
                // Only the three known types can be saved.
                Toast.makeText(requireContext(), "Product Type is required", Toast.LENGTH_SHORT).show()
                return false
            }
        }

        return true
    }


    // Holds one of the TAG_SCAN_* codes, or 0 before any scan button is pressed, in which case a
    // decode fills nothing.
    var scanTag = 0

    // Bound to the scanner view inside barcodedialog, so it is only valid together with that
    // dialog.
    lateinit var codeScanner: CodeScanner

    // Builds the scanner dialog and its CodeScanner. Every decode routes the text by scanTag into
    // the serial, SIM or IMEI field, then stops the preview and closes the dialog. Closing the
    // dialog releases the camera.
    fun codeScanner(){

        barcodedialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_barcodescanner, false)
            .cancelable(true)
            .build()
        // Any dismissal, whether by a successful decode or by the user cancelling, frees the
        // camera.
        barcodedialog.setOnDismissListener { codeScanner.releaseResources() }

        // findViewById on the built dialog works here because the custom view is created when
        // build() runs.
        codeScanner = CodeScanner(requireContext(), barcodedialog.findViewById<CodeScannerView>(R.id.scanner_viewbarcode))
        codeScanner.apply {
            camera = CodeScanner.CAMERA_BACK
            formats = CodeScanner.ALL_FORMATS
            autoFocusMode = AutoFocusMode.SAFE
            // In continuous mode the scanner keeps decoding until the preview is stopped, which
            // the callback does after the first result.
            scanMode = ScanMode.CONTINUOUS
            isAutoFocusEnabled = true
            isFlashEnabled = false
            decodeCallback = DecodeCallback { result ->

                requireActivity().runOnUiThread {
                    // The callback hands off to the UI thread before touching any view.
                    when (scanTag){
                        TAG_SCAN_SERIAL_NUMBER -> {
                            requireView().editSerialNumber.setText(result.text)
                        }
                        TAG_SCAN_MOBILE_NUMBER -> {

                            var tst:String = result.text

                            // Uses the same prefix stripping as initPageState, for example
                            // "09171234567" becomes "171234567".
                            if (tst.length > 4) {
                                var mobTrio = tst.substring(0,3)
                                if(tst.contains("+639")){
                                    requireView().editSIM.setText(tst.replace("+639", ""))
                                }else if (mobTrio.contains("639")){
                                    requireView().editSIM.setText(tst.substring(3, tst.length))
                                }else if(mobTrio.contains("09")){
                                    requireView().editSIM.setText(tst.substring(2, tst.length))
                                }else if(tst.length == 10 && tst[0].toString() == "9"){
                                    requireView().editSIM.setText(tst.substring(1, tst.length))
                                }else{
                                    requireView().editSIM.setText(tst)
                                }
                            }else {
                                requireView().editSIM.setText(tst)
                            }
                        }
                        TAG_SCAN_IMEI -> {
                            requireView().editIMEI.setText(result.text)
                        }
                        else -> {
                        }

                    }

                    // Stopping before dismissing keeps a second continuous decode from landing
                    // after the field has already been filled.
                    codeScanner.stopPreview()

                    barcodedialog.dismiss()

                }

            }
            // Scanner errors are ignored, so a camera failure leaves the dialog open with no
            // message.
            errorCallback = ErrorCallback { }
        }

    }

    // Frees the camera while the fragment is paused, but only when a scan is in progress.
    override fun onPause() {
        if (barcodedialog.isShowing) codeScanner.releaseResources()
        super.onPause()
    }

    // Restarts the preview for a scan that was open when the fragment paused.
    override fun onResume() {
        super.onResume()
        if (barcodedialog.isShowing) codeScanner.startPreview()
    }

    // Opens a date picker at today that cannot go earlier than now. The picked date is written to
    // editExpiry as yyyy-MM-dd.
    private fun setDate() {
        val cal = Calendar.getInstance()
        val currentYear = cal[Calendar.YEAR]
        val currentMonth = cal[Calendar.MONTH]
        val currentDay = cal[Calendar.DAY_OF_MONTH]

        // The picker gives a zero-based month, so 1 is added. The parts are joined with spaces and
        // without zero padding before parsing.
        val datePicker = DatePickerDialog(requireActivity(), AlertDialog.THEME_HOLO_LIGHT, DatePickerDialog.OnDateSetListener { pickerView, year, month, date ->

            val pickedDate = "" + (month + 1) + " " + date + " " + year
            // The two parseDate calls convert first from "MM dd yyyy" to "MM/dd/yyyy" and then to
            // "yyyy-MM-dd". The result is what the save calls send.
            val formattedDate = StringHelper.parseDate( "MM dd yyyy", "MM/dd/yyyy", pickedDate)
            requireView().editExpiry.setText(StringHelper.parseDate( "MM/dd/yyyy", "yyyy-MM-dd", formattedDate))
            requireView().editExpiry.error = null

        }, currentYear, currentMonth, currentDay)

        datePicker.show()
        val datePickerDialog = datePicker.datePicker
        // Set after show(); the 3000 ms taken off the current time keeps today at or after the
        // minimum.
        datePickerDialog.minDate = System.currentTimeMillis() - 3000
    }



    // Attaches adapters over the shared productTypeList, productList and statusList to the three
    // spinners. Their listeners write selectedProductType, selectedProductID and
    // selectedItemStatus, the same fields the overlay lists write.
    fun setupSpinner(){

        //Product Type
        spinnerProductTypeSelectionAdapter = ProductTypeAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            productTypeList
        )

        requireView().spinnerProductType.adapter = spinnerProductTypeSelectionAdapter
        // A type selection unlocks the brand spinner, clears the brand, reloads products from page
        // 1 and updates the required fields. Selecting position 0 runs the reset block and then
        // the same full block.
        requireView().spinnerProductType.onItemSelectedListener= object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Reads productTypeList at the spinner position, so it relies on the spinner
                // positions lining up with that list.
                if (position == 0){
                    val item: ItemProductTypeData = productTypeList[position]
                    selectedProductType = item.id

                    requireView().spinnerBrand.isEnabled = true
                    requireView().spinnerBrand.isClickable = true
                    requireView().spinnerProductType.setHint("Select Product Type *")
                    requireView().spinnerBrand.setHint("Select Brand *")
                    selectedProductID = ""
                    requireView().spinnerBrand.setSelection(0)
                }


                if (productTypeList.size > 0){
                    val item: ItemProductTypeData = productTypeList[position]
                    selectedProductType = item.id

                    requireView().spinnerBrand.isEnabled = true
                    requireView().spinnerBrand.isClickable = true
                    requireView().spinnerProductType.setHint("Select Product Type *")
                    requireView().spinnerBrand.setHint("Select Brand *")
                    selectedProductID = ""
                    requireView().spinnerBrand.setSelection(0)

                    // Clearing the meta makes the first page of the new type's products replace
                    // the old list.
                    productSelectionMetaData = null
                    viewModel.getInventoryProducts("1", selectedProductType)
                    showRequiredFields(selectedProductType)
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        //Brand
        spinnerBrandSelectionAdapter = BrandandProductAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            productList
        )

        requireView().spinnerBrand.adapter = spinnerBrandSelectionAdapter
        // Both branches do the same thing, so every selected position sets selectedProductID from
        // the item at that position.
        requireView().spinnerBrand.onItemSelectedListener= object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0){
                    requireView().spinnerBrand.setHint("Select Brand *")
                    val item: ItemBrandanProductData = parent?.getItemAtPosition(position) as ItemBrandanProductData
                    selectedProductID = item.id
                }

                if (position > 0){
                    requireView().spinnerBrand.setHint("Select Brand *")
                    val item: ItemBrandanProductData = parent?.getItemAtPosition(position) as ItemBrandanProductData
                    selectedProductID = item.id
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        //Item Status
        spinnerStatusSelectionAdapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_1,
            statusList
        )

        requireView().spinnerItemStatus.adapter = spinnerStatusSelectionAdapter
        // Every selected position copies the status text, so the status last chosen in the spinner
        // or the overlay is the one saved.
        requireView().spinnerItemStatus.onItemSelectedListener= object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0){
                    requireView().spinnerItemStatus.setHint("Select Status *")
                    selectedItemStatus = parent?.getItemAtPosition(position).toString()
                }

                if (position > 0){
                    requireView().spinnerItemStatus.setHint("Select Status *")
                    selectedItemStatus = parent?.getItemAtPosition(position).toString()
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

    }



    // Kept apart from the overlay adapters, though both wrap the same list instances.
    private lateinit var spinnerProductTypeSelectionAdapter: ProductTypeAdapter
    private lateinit var spinnerBrandSelectionAdapter: BrandandProductAdapter
    private lateinit var spinnerStatusSelectionAdapter: ArrayAdapter<String>


    // Argument keys, scan and selection tags, and the known product type names shared with callers
    // of this fragment.
    companion object {
        // The keys are prefixed with the class name so they stay distinct inside a shared bundle.
        const val EXTRA_IS_EDIT = "ItemCatalogDetailsFragment.EXTRA_IS_EDIT"
        const val EXTRA_ITEM_CATALOG_DATA = "ItemCatalogDetailsFragment.EXTRA_ITEM_CATALOG_DATA"

        // Read only by addProductFromSellGoods in add mode; the scan tag names which field the
        // value goes into.
        const val EXTRA_SELL_GOODS_DATA = "ItemCatalogDetailsFragment.EXTRA_SELL_GOODS_DATA"
        const val EXTRA_SELL_GOODS_SCAN_TAG = "ItemCatalogDetailsFragment.EXTRA_SELL_GOODS_SCAN_TAG"
        // The scan tags name which field a value fills, whether it comes from the scanner or from
        // EXTRA_SELL_GOODS_SCAN_TAG.
        const val TAG_SCAN_SERIAL_NUMBER = 2001
        const val TAG_SCAN_MOBILE_NUMBER = 2002
        const val TAG_SCAN_IMEI = 2003

        // The type ids are compared case-insensitively in showRequiredFields and
        // isRequiredFieldsValid.
        const val TAG_PRODUCT_TYPE_DEVICE_AND_SIM = "Device And Sim"
        const val TAG_PRODUCT_TYPE_SIM = "SIM"
        const val TAG_PRODUCT_TYPE_PHONE = "Phone"

        // Any value other than these three closes the selection overlay in triggerSelectionDialog.
        const val TAG_SELECTION_PRODUCT_TYPE = 3001
        const val TAG_SELECTION_BRAND = 3002
        const val TAG_SELECTION_STATUS = 3003

        // Edit mode needs both isEdit equal to "true" and a non-null itemCatalogData; with null
        // data initPageState falls back to add mode.
        fun newInstance( isEdit: String, itemCatalogData:ItemCatalogData?) =
            ItemCatalogDetailsFragment().apply {
                arguments = bundleOf(
                    EXTRA_IS_EDIT to isEdit,
                    EXTRA_ITEM_CATALOG_DATA to itemCatalogData
                )
            }

    }
}
