/*
 * Runs the first step of mobile load: the user picks a provider from a grid, types, scans or
 * chooses a saved suki number, then moves on to MobilePromosFragment with the provider and number.
 * Two view models push providers, suki pages and paging meta through LiveData into lists that the
 * adapters hold by reference, so updates clear and refill those lists in place. Selecting a
 * provider unlocks the Next button and number field, sets the field's length limit and label, and
 * rebuilds the QR scanner dialog. The suki badge and the activity's isSuki flag follow whether the
 * typed number matches a loaded suki number.
 */
package com.smart.one_ka_partner_app.eload.load

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.DMSApplication
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.hide
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.models.Provider
import com.smart.one_ka_partner_app.models.Suki
import com.smart.one_ka_partner_app.models.SukiData
import com.smart.one_ka_partner_app.pref.SukiListManager
import com.smart.one_ka_partner_app.suki_list.SukiViewModel

import kotlinx.android.synthetic.main.fragment_eload_provider_num.*

class ELoadProviderNumberFragment : Fragment() {
    // Unused tag string; logging in this class passes its own literal tag.
    val TAG: String = ELoadProviderNumberFragment::class.java.simpleName
    private lateinit var viewModel: ELoadViewModel
    private lateinit var sukiViewModel: SukiViewModel

    private lateinit var providerAdapter: ProviderAdapter
    private lateinit var progressDialog: MaterialDialog

    private lateinit var mobileLoadActivity: MobileLoadActivity
    private lateinit var metaData: PaginationMeta
    private lateinit var adapter: ELoadSukiListAdapter

    // The same list instance is given to ProviderAdapter, so it is refilled in place and never
    // reassigned.
    private var providers: MutableList<Provider> = mutableListOf()
    // Backing list held by ELoadSukiListAdapter; displaySukis clears and refills it for each page
    // delivered.
    private var sukis: MutableList<Suki> = mutableListOf()
    // Lookup set for the suki badge. Only sukis is cleared per page, so numbers from every page
    // loaded so far stay here.
    private var sukiNumbers: MutableList<String> = mutableListOf()

    private var isGettingSukiList: Boolean = false
    private lateinit var sukiListManager: SukiListManager
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    // Built by codeScanner() on provider selection; callers test isInitialized before touching it
    // or codeScanner.
    internal lateinit var qrscannerdialog: MaterialDialog
    private lateinit var codeScanner: CodeScanner

    // Returns false so the bottom sheet gets touches without consuming them, leaving child views
    // to handle them.
    val dummyOnTouchListener = View.OnTouchListener { view, motionEvent ->
        return@OnTouchListener false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_eload_provider_num, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be MobileLoadActivity, or this cast throws; init() relies on this field
        // being set first.
        mobileLoadActivity = activity as MobileLoadActivity
        sukiListManager = SukiListManager(mobileLoadActivity)

        // Both view models must exist before init(), because subscribeUi attaches observers to
        // them.
        viewModel = ViewModelProviders.of(this).get(ELoadViewModel::class.java)
        sukiViewModel = ViewModelProviders.of(this).get(SukiViewModel::class.java)

        // The fetch starts before observers are attached; LiveData still hands the latest value to
        // an observer once it becomes active.
        viewModel.getProviders()

        init()
        firebaseAnalytics = Firebase.analytics
    }

    override fun onResume() {
        super.onResume()
        mobileLoadActivity.showSukiBtn(DMSApplication.isSukiListEnabled)
        // Restarts the camera preview only when the scanner dialog was open when the fragment
        // paused.
        if (::qrscannerdialog.isInitialized && qrscannerdialog.isShowing) {
            codeScanner.startPreview()
        }
    }

    override fun onPause() {
        mobileLoadActivity.showSukiBtn(false)
        // The camera is released on every pause, whether or not the dialog is showing, so no
        // preview is left running in the background.
        if (::qrscannerdialog.isInitialized) {
            codeScanner.releaseResources()
        }
        super.onPause()
    }

    // The dialog and both adapters are created before subscribeUi, since its observers call
    // progressDialog and notifyDataSetChanged.
    private fun init() {
        setupDialog()
        setProviders()
        setBottomSheetSukiList()

        subscribeUi()
        setEvents()

        btnNextandBack()
        mobileLoadActivity.showSukiBtn(DMSApplication.isSukiListEnabled)
    }

    private fun setBottomSheetSukiList() {
        isGettingSukiList = true
        sukiViewModel.getSukiList()
        initRecycler()
    }

    private fun setEvents() {
        mobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            // Compares against suki numbers with a leading "0" added, because suki picks strip
            // that zero. For example, typed "9171234567" matches a stored "09171234567".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(!DMSApplication.isSukiListEnabled){
                    return
                }

                // The badge and flag are reset on every change, so they end up true only for an
                // exact match.
                sukiBadge.gone()
                mobileLoadActivity.isSuki = false
                s?.let {
                    if (sukiNumbers.contains("0$it")) {
                        sukiBadge.show()
                        mobileLoadActivity.isSuki = true
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) { }
        })

        btnNext.setOnClickListener {
            if (mobileNumber.text.isNotEmpty()) {
                val provider = providerAdapter.getSelectedProvider()
                if(provider.id!= 6) {
                    // updateField's LengthFilter caps input at maxDigits, so this check means the
                    // length must equal maxDigits. With maxDigits 10, nine digits are rejected.
                    if(mobileNumber.text.length < provider.details.maxDigits){
                        mobileNumber.error="Number is incomplete"
                        return@setOnClickListener
                    }
                }else {
                    // Provider 6 needs at least 9 digits
                    if (mobileNumber.text.length < 9) {
                        mobileNumber.error = "Number is incomplete"
                        return@setOnClickListener
                    }
                }

                val fragment = MobilePromosFragment()
                val bundle = Bundle()
                // The number travels under the EXTRA_BILLER_CATEGORY key, and the provider's logo
                // goes along separately for display.
                bundle.putSerializable("MobilePromosFragment.EXTRA_PROVIDER", provider)
                bundle.putString("MobilePromosFragment.EXTRA_BILLER_CATEGORY", mobileNumber.text.toString())
                bundle.putString("MobilePromosFragment.EXTRA_IMG_SRC", provider.details.logo)
                fragment.arguments = bundle
                mobileLoadActivity.slideFragment(fragment)

            } else if(!providerAdapter.hasSelectedProvider()) {
                val toast = Toast.makeText(mobileLoadActivity, "Please select a provider", Toast.LENGTH_SHORT)
                toast.show()
            // A provider is selected but no number was entered
            }else {
                mobileNumber.error = "Number is required"
            }
        }

        // The suki button belongs to the activity layout, so it is found through the activity
        // rather than the fragment view.
        mobileLoadActivity.findViewById<LinearLayout>(R.id.sukiListBtn).setOnClickListener{
            if (providerAdapter.hasSelectedProvider()) {
                darken.show()
                sukiListLayout.show()
            }else {
                val toast = Toast.makeText(mobileLoadActivity, "Please select a provider", Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        header.setOnClickListener{
            setHideSukiList()
        }

        // Returning true consumes every touch on the header, so any touch hides the list, not only
        // a completed click.
        header.setOnTouchListener { v, event ->
            setHideSukiList()
            true
        }

        darken.setOnClickListener {
            setHideSukiList()
        }

        sukiListBottomSheet.setOnTouchListener(dummyOnTouchListener)
        // The dim overlay is hidden only when the sheet's progress prints as exactly "0.0",
        // meaning fully collapsed.
        sukiListBottomSheet.setOnProgressListener {
            if (it.toString() == "0.0") {
                darken.gone()
            }else {
                darken.show()
            }
        }
    }

    private fun setHideSukiList() {
        darken.hide()
        sukiListLayout.hide()
    }

    private fun setProviders() {
        // Providers are laid out three per row.
        providerRecycler.layoutManager = GridLayoutManager(mobileLoadActivity, 3)
        providerAdapter = ProviderAdapter(mobileLoadActivity, providers, onSelectProviderCallback)
        providerRecycler.adapter = providerAdapter
    }

    private fun setupDialog() {
        progressDialog = MaterialDialog.Builder(mobileLoadActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun subscribeUi() {
        // Null values are ignored, so the dialog changes state only on an explicit true or false.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                }else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.message.observe(viewLifecycleOwner, Observer {
            it?.let {
                val toast = Toast.makeText(mobileLoadActivity, it, Toast.LENGTH_SHORT)
                toast.show()
            }
        })

        viewModel.providers.observe(viewLifecycleOwner, Observer {
            it?.let {
                providers.clear()
                providers.addAll(it)
                providerAdapter.notifyDataSetChanged()
            }
        })

        // Observe SukiList
        sukiViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                when(it) {
                    true -> sukiProgress.show()
                    false -> sukiProgress.gone()
                }
            }
        })

        sukiViewModel.errMessage.observe(viewLifecycleOwner, Observer {
            it?.let {
                val toast = Toast.makeText(mobileLoadActivity, it, Toast.LENGTH_SHORT)
                toast.show()
            }
        })

        // An empty page skips displaySukis, which leaves the previous entries and the progress
        // indicator as they were.
        sukiViewModel.sukiList.observe(viewLifecycleOwner, Observer {
            it?.let {
                if(it.isNotEmpty()) displaySukis(it)
            }
        })

        sukiViewModel.meta.observe(viewLifecycleOwner, Observer {
            it?.let {
                metaData = it
            }
        })

        // Observe whether the suki list is empty
        sukiViewModel.emptyList.observe(viewLifecycleOwner, Observer {
        })
    }

    private fun initRecycler() {
        sukiRecycler.layoutManager = LinearLayoutManager(mobileLoadActivity)
        adapter = ELoadSukiListAdapter(sukis, object : ELoadSukiListAdapter.OnSukiSelectedCallback {
            override fun open(suki: Suki) {
                // Numbers starting "09" lose their leading zero so the field holds the part after
                // the shown prefix. For example, "09171234567" becomes "9171234567", and the text
                // watcher's "0" plus text check then matches. setText fires that watcher too;
                // isSuki is then set true directly.
                if(suki.number.startsWith("09")){
                    mobileNumber.setText(suki.number.substring(1))
                    // Moves the cursor to the end of the inserted number.
                    mobileNumber.setSelection(mobileNumber.stringValue.length)
                    sukiBadge.show()
                    setHideSukiList()
                    mobileLoadActivity.isSuki = true
                }
                else {
                    mobileNumber.setText(suki.number)
                    sukiBadge.show()
                    setHideSukiList()
                    mobileLoadActivity.isSuki = true
                }
            }
        })
        sukiRecycler.adapter = adapter
    }

    private fun displaySukis(sukiList: List<SukiData>){
        sukiProgress.gone()
        sukiRecycler.show()
        sukiRecycler.isNestedScrollingEnabled = true
        sukis.clear()

        // Stops parent views from intercepting gestures so the bottom sheet does not steal scrolls
        // from the list.
        sukiRecycler.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            view.onTouchEvent(event)
            return@setOnTouchListener true
        }

        for(suki in sukiList) {
            // The display name comes from SukiListManager, looked up by the target number.
            sukis.add(Suki(suki.id, sukiListManager.getSukiName(suki.details.targetMobile), suki.details.targetMobile))
            sukiNumbers.add(suki.details.targetMobile)
        }
        adapter.notifyDataSetChanged()

        // metaData must already have arrived from the meta observer, or the first scroll throws on
        // the uninitialized field.
        sukiRecycler.addOnScrollListener(object :RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Next is revealed only when the last row is fully visible, there is more than one
                // page, and the current page count equals 25.
                if(isLastVisible() && metaData.pagination.totalPages > 1 && metaData.pagination.count == 25) {
                    TextNext.visibility = View.VISIBLE
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    // Example: with 25 items and position 24 the last fully visible one, 24 >= 24 gives true. An
    // empty list yields -1 >= -1, also true.
    private fun isLastVisible(): Boolean {
        val layoutManager = sukiRecycler.layoutManager as LinearLayoutManager?
        val pos = layoutManager!!.findLastCompletelyVisibleItemPosition()
        val numItems = sukiRecycler.adapter!!.itemCount
        return pos >= numItems - 1
    }

    private fun btnNextandBack() {
        TextNext.setOnClickListener {
            // Page numbers come from the latest meta at click time; from currentPage 2, Next asks
            // for "3" and Back asks for "1".
            val pageNum = metaData.pagination.currentPage + 1
            callForSukiList(pageNum.toString())
            adapter.notifyDataSetChanged()
            TextNext.visibility = View.GONE
            TextBack.visibility = View.VISIBLE
        }

        TextBack.setOnClickListener {
            val pageNum = metaData.pagination.currentPage - 1
            callForSukiList(pageNum.toString())
            adapter.notifyDataSetChanged()
            TextBack.visibility = View.GONE
        }
    }

    private fun callForSukiList(page: String = "1") {
        sukiViewModel.getSukiList(page)
    }

    private fun updateField(maxDigit: Int) {
        // Excess text is cut before the filter is set. For example, an 11-character entry with
        // maxDigit 10 keeps its first 10 characters.
        if (mobileNumber.text.length > maxDigit) {
            mobileNumber.setText(mobileNumber.text.subSequence(0, maxDigit).toString())
        }
        mobileNumber.setSelection(mobileNumber.text.length)
        // Replaces every existing input filter with this single length limit.
        val filterArray:Array<InputFilter> = arrayOf(InputFilter.LengthFilter(maxDigit))
        mobileNumber.filters = filterArray
    }

    private fun enableBtn(isEnable: Boolean = true) {
        // The primary background is applied whatever isEnable is.
        btnNext.background = ContextCompat.getDrawable(mobileLoadActivity, R.drawable.btn_primary)
        btnNext.isClickable = isEnable
        btnNext.isEnabled = isEnable
    }

    private fun enableNumberEntry(isEnable: Boolean = true) {
        numberEntryContainer.background = ContextCompat.getDrawable(mobileLoadActivity, R.color.white)

        mobileNumber.isFocusable = isEnable
        mobileNumber.isFocusableInTouchMode = isEnable
        mobileNumber.isEnabled = isEnable

        qrscanner.isFocusable = isEnable
        qrscanner.isFocusableInTouchMode = isEnable
        qrscanner.isEnabled = isEnable
        // The listener is reattached on each provider selection; it opens the scanner and then
        // clears the field, which a later decode fills.
        qrscanner.setOnClickListener{
            checkPermissionAndOpenCamera()
            mobileNumber.setText("")
        }
    }

    private fun isMobile(isMobile: Boolean) {
        if (isMobile) {
            prefix.show()
            div.show()
            numberLabel.text = resources.getString(R.string.mobile_entry_message)
        }else {
            prefix.gone()
            div.hide()
            numberLabel.text = resources.getString(R.string.account_number_entry_message)
        }
    }

    private val onSelectProviderCallback = object : ProviderAdapter.OnProviderSelectedCallback {
        // Treats idx as one-based into providers; any exception in this setup is swallowed,
        // leaving the screen partly configured.
        override fun onSelected(idx: Int) {
            try {
                enableBtn()
                enableNumberEntry()
                isMobile(providers[idx-1].details.isMobile)
                updateField(providers[idx-1].details.maxDigits)
                codeScanner()
            } catch (e: Exception) {  }
        }
    }

    fun codeScanner()
    {
        // Frees the camera held by the previous scanner before a new one replaces it.
        if (::qrscannerdialog.isInitialized) {
            codeScanner.releaseResources()
        }
        qrscannerdialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_qrscanner, false)
            .cancelable(true)
            .build()

        val formats = CodeScanner.ALL_FORMATS
        val masterView = qrscannerdialog.findViewById<CodeScannerView>(R.id.scanner_view)
        codeScanner = CodeScanner(requireContext(), masterView)
        codeScanner.setCamera(CodeScanner.CAMERA_BACK)
        codeScanner.setFormats(CodeScanner.ALL_FORMATS)
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE)
        codeScanner.setScanMode(ScanMode.CONTINUOUS)
        codeScanner.isAutoFocusEnabled = true
        codeScanner.setFlashEnabled(false)
        // The dismiss listener captures this instance, so dismissing releases the scanner built
        // with this dialog even after the field is reassigned.
        val scanner = codeScanner
        qrscannerdialog.setOnDismissListener {
            scanner.releaseResources()
        }
        // Decode results are handled off the main thread, so updating the field and dismissing the
        // dialog are posted to the UI thread.
        codeScanner.setDecodeCallback {
            activity?.runOnUiThread {
                mobileNumber.setText(it.text.toString())
                qrscannerdialog.dismiss()
            }
        }
        // Scanner errors are only logged, and the dialog is closed.
        codeScanner.setErrorCallback {
            activity?.runOnUiThread {
                Log.v("error:"," "+ it.message)
                qrscannerdialog.dismiss()
            }
        }
    }
    // Relies on codeScanner() having run, which happens in provider selection before the scan
    // button works.
    private fun checkPermissionAndOpenCamera(){
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Request code 1 must match the check in onRequestPermissionsResult, which opens the
            // scanner once access is granted.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        }else{
            qrscannerdialog.show()
            codeScanner.startPreview()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read, since exactly one permission was requested; a denial does
        // nothing.
        if(requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            qrscannerdialog.show()
            codeScanner.startPreview()
        }
    }
 }
