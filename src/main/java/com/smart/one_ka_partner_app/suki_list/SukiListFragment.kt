/*
 * Shows a paged list of sukis fetched through SukiViewModel, pairs each entry with a name stored
 * locally by SukiListManager, and lets the user add, rename or remove entries through three
 * MaterialDialogs. init wires everything in a fixed order: dialogs are built first, then the
 * recycler, search, observers and the first page request, and finally the add dialog opens
 * straight away if the arguments carry a number. A dialog's proceed button goes to dialogClick,
 * which records the target entry and calls the view model. The LiveData observers in subscribeUi
 * then update local storage and reload page 1. Paging state sits in metaData and in the sukis
 * list, which the adapter holds by reference. After an add or a cancel on the sell-goods path, a
 * consent request can show a delayed image pop-up whose close button restarts NavigationActivity.
 */
package com.smart.one_ka_partner_app.suki_list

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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.hide
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.models.Suki
import com.smart.one_ka_partner_app.models.SukiData
import com.smart.one_ka_partner_app.pref.SukiListManager
import com.smart.one_ka_partner_app.suki_list.suki_transactions.SukiTransactionsFragment

/**
 * Implements the adapter callback, so open, edit and delete on a row land in this fragment.
 */
class SukiListFragment : Fragment(), SukiListAdapter.OnSukiSelectedCallback {
    val TAG: String = SukiListFragment::class.java.simpleName

    private lateinit var viewModel: SukiViewModel
    private lateinit var promoPopUpViewModel: CMSViewModel

    /**
     * Assigned only by the meta observer. The scroll listener and the Next/Back buttons read it,
     * so using them before the first meta arrives throws UninitializedPropertyAccessException.
     */
    private lateinit var metaData: PaginationMeta

    private lateinit var adapter: SukiListAdapter

    private lateinit var sukiListManager: SukiListManager

    private lateinit var progressDialog: MaterialDialog
    /**
     * Rebuilt on every dataPopUpDialog call rather than built once in defineDialogs.
     */
    private lateinit var PopUpDialog: MaterialDialog
    private lateinit var addSukiDialog: MaterialDialog
    private lateinit var removeSukiDialog: MaterialDialog
    private lateinit var editSukiDialog: MaterialDialog

    /**
     * Set in init by casting the host activity, so the fragment must be hosted by SukiListActivity
     * or the cast throws.
     */
    internal lateinit var sukiListActivity: SukiListActivity

    /**
     * Chooses how loading is shown: true uses the swipe spinner, false uses progressDialog. The
     * swipe listener sets it, and the isLoading observer clears it once loading ends.
     */
    private var isRefresh = false
    /**
     * Set only in addSukiFromSellGoods and never reset here, so every later successful add or
     * dialog cancel also requests the consent pop-up.
     */
    private var isFromSellgoods: Boolean = false

    private lateinit var extraSellGoodsMin : String

    private var moreIsLoading = false
    /**
     * The same instance is handed to SukiListAdapter in setupRecycler. It is cleared and refilled
     * in place rather than reassigned, so the adapter keeps seeing the current rows.
     */
    private var sukis : MutableList<Suki> = ArrayList()
    /**
     * Holds the listener added by generateSukis so the next call can remove it before adding a new
     * one, which keeps one listener on the recycler.
     */
    private var sukiScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * The entry an add, remove or edit refers to. It is set before the view model call and read by
     * the result observers. During an edit it still holds the old number.
     */
    private lateinit var targetSuki: SukiInfo
    /**
     * Set by editSuki and applied by updateSukiDetails once the server confirms the update.
     */
    private lateinit var targetSukiNewName: String
    private lateinit var targetSukiNewNumber: String

    companion object {
        /**
         * Mode codes passed to setDialog and dialogClick to pick each dialog's behaviour.
         */
        const val DIALOG_ADD = 1
        const val DIALOG_REMOVE = 2
        const val DIALOG_EDIT = 3

        /**
         * Key under which addSukiFromSellGoods looks for a prefilled number in the arguments.
         */
        const val EXTRA_SELL_GOODS_MIN = ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_suki_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * setDialogs must run before anything touches the lateinit dialogs, including
     * addSukiFromSellGoods. initRecycler creates the adapter that the search watcher and the
     * observers use.
     */
    private fun init() {
        sukiListActivity = activity as SukiListActivity

        sukiListManager = SukiListManager(sukiListActivity)

        viewModel = ViewModelProviders.of(this).get(SukiViewModel::class.java)
        promoPopUpViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)

        setDialogs()
        initRecycler()
        setSwipeToRefresh()
        setSukiSearch()
        subscribeUi()
        callForSukiList()

        btnNextandBack()
        addSukiFromSellGoods()
    }

    /**
     * When the arguments carry a non-empty number, normalises it and opens the add dialog with
     * that number filled in and an empty, focused name. For example, "+63912" becomes "63912" and
     * then "0912".
     */
    private fun addSukiFromSellGoods() {
        val bundle = arguments
        if (bundle != null) {
            if (bundle.getString(EXTRA_SELL_GOODS_MIN) != null &&
                bundle.getString(EXTRA_SELL_GOODS_MIN) != ""
            ) {
                extraSellGoodsMin = bundle.getString(EXTRA_SELL_GOODS_MIN)!!
                extraSellGoodsMin = extraSellGoodsMin.replace("+", "")
                // Turn the leading country code into the local trunk prefix
                if (extraSellGoodsMin.startsWith("63")) {
                    extraSellGoodsMin = "0" + extraSellGoodsMin.substring(2)
                }
                // The dialog is shown before its fields are filled. setText fires the field
                // watchers, which set the proceed button's style and handler.
                addSukiDialog.show()
                addSukiDialog.findViewById<EditText>(R.id.sukiNumber).setText(extraSellGoodsMin)
                addSukiDialog.findViewById<EditText>(R.id.sukiName).setText("")
                addSukiDialog.findViewById<EditText>(R.id.sukiName).requestFocus()
                isFromSellgoods = true
            } else {
                // Only this branch or the one above initialises extraSellGoodsMin. With no
                // arguments at all it stays unset.
                extraSellGoodsMin = ""
            }
        }
    }

    /**
     * Each change in the search box is passed to the adapter's filter. The clear button is visible
     * only while there is text. Clearing sets the text to empty, which refilters and hides the
     * button again.
     */
    private fun setSukiSearch() {
        requireView().findViewById<EditText>(R.id.sukiSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    adapter.filter.filter(s)

                    if (s == null || s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.clearBtn).hide()
                    } else {
                        requireView().findViewById<ImageView>(R.id.clearBtn).show()
                    }
                }
            })

        requireView().findViewById<ImageView>(R.id.clearBtn).setOnClickListener {
            requireView().findViewById<EditText>(R.id.sukiSearch).setText("")
        }
    }

    /**
     * Clears this fragment's observers on the view model before the normal stop handling.
     */
    override fun onStop() {
        viewModel.clearObservers(this)
        super.onStop()
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it only delivers while the fragment's view
     * exists.
     */
    private fun subscribeUi() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let { isLoading ->
                if (isRefresh) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = isLoading
                    if (!isLoading) {
                        isRefresh = false
                    }
                } else {
                    if (isLoading) {
                        progressDialog.show()
                    } else {
                        progressDialog.dismiss()
                    }
                }
            }
        })

        viewModel.errMessage.observe(viewLifecycleOwner, Observer {
            it?.let { errMessage ->
                Toast.makeText(sukiListActivity, errMessage, Toast.LENGTH_SHORT).show()
            }
        })

        // A non-empty page rebuilds the rows and shows the recycler. An empty or null page sets
        // emptyList to true, and the emptyList observer then shows the empty state.
        viewModel.sukiList.observe(viewLifecycleOwner, Observer {
            it?.let { sukiList ->

                if (moreIsLoading) {
                    moreIsLoading = false
                    sukis.removeAt(sukis.size - 1)
                } else {
                    if (sukiList.isNotEmpty()) {
                        generateSukis(sukiList)
                        requireView().findViewById<RecyclerView>(R.id.sukiRecycler).show()
                        requireView().findViewById<LinearLayout>(R.id.emptyList).gone()
                    } else {
                        viewModel.emptyList.value = true
                    }
                }
            } ?: kotlin.run {
                viewModel.emptyList.value = true
            }

        })

        // Keeps the latest pagination meta for the scroll listener and the Next/Back buttons.
        viewModel.meta.observe(viewLifecycleOwner, Observer {
            it?.let { meta ->
                metaData = meta
            }
        })

        viewModel.emptyList.observe(viewLifecycleOwner, Observer {
            it?.let { empty ->
                if (empty) {
                    sukis.clear()
                    adapter.notifyDataSetChanged()
                    updateListHeader(sukis.size)
                    requireView().findViewById<RecyclerView>(R.id.sukiRecycler).gone()
                    requireView().findViewById<LinearLayout>(R.id.emptyList).show()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.sukiRecycler).show()
                    requireView().findViewById<LinearLayout>(R.id.emptyList).gone()
                }
            }
        })

        // A duplicate on update is handled the same way as a successful update: the new name is
        // stored locally and the list is reloaded.
        viewModel.duplicateSukiUpdate.observe(viewLifecycleOwner, Observer {
            it?.let { duplicate ->
                updateSukiDetails()
            }
        })

        // A duplicate number on add still stores the name locally, but through the isUpdate path,
        // so the toast reads "Named suki number …" rather than "Added suki …".
        viewModel.duplicateSukiNumber.observe(viewLifecycleOwner, Observer {
            it?.let { duplicate ->
                addSukiDetails(isUpdate = true)
            }
        })

        viewModel.addSukiSuccess.observe(viewLifecycleOwner, Observer {
            it?.let { isSuccess ->
                if (isSuccess) {
                    addSukiDetails()
                    // On the sell-goods path, a successful add requests the consent pop-up with a
                    // fixed identifier string.
                    if (isFromSellgoods) { promoPopUpViewModel.getTopUpConsentsV3("1b893792-37f7-43ee-8179-5abd32ff5e3c") }
                }
            }
        })

        viewModel.removeSukiSuccess.observe(viewLifecycleOwner, Observer {
            it?.let { isSuccess ->
                if (isSuccess) {
                    removeSukiDetails()
                }
            }
        })

        viewModel.updateSukiSuccess.observe(viewLifecycleOwner, Observer {
            it?.let { isSuccess ->
                if (isSuccess) {
                    updateSukiDetails()
                }
            }
        })

        // The pop-up is shown only when the returned consent is active. Its body is handed to
        // dataPopUpDialog as HTML markup.
        promoPopUpViewModel.topUpConsentV3.observe(viewLifecycleOwner, Observer {
            if (it.isActive) {
                dataPopUpDialog(it.body)
            }
        })
    }

    /**
     * Reads targetSuki, so it depends on addSuki having set it before the view model call. On
     * success it reloads page 1 so the new name appears. If the local store rejects the entry, a
     * generic error toast is shown.
     */
    private fun addSukiDetails(isUpdate: Boolean = false) {
        val sukiName = targetSuki.name
        val sukiNumber = targetSuki.number

        val added = sukiListManager.addToSukiMap(sukiName, sukiNumber)
        if (added) {
            if (isUpdate) {
                Toast.makeText(
                    sukiListActivity,
                    "Named suki number $sukiNumber to $sukiName",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(sukiListActivity, "Added suki $sukiName", Toast.LENGTH_SHORT).show()
            }

            callForSukiList()
        } else {
            Toast.makeText(sukiListActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Removes the local entry by number only. The name is used just for the toast.
     */
    private fun removeSukiDetails() {
        val sukiName = targetSuki.name
        val sukiNumber = targetSuki.number

        val removed = sukiListManager.removeSuki(sukiNumber)
        if (removed) {
            Toast.makeText(sukiListActivity, "Removed suki $sukiName", Toast.LENGTH_SHORT).show()
            callForSukiList()
        } else {
            Toast.makeText(sukiListActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the new number and name recorded by editSuki, not targetSuki.
     */
    private fun updateSukiDetails() {
        val added = sukiListManager.updateSuki(targetSukiNewNumber, targetSukiNewName)
        if (added) {
            Toast.makeText(sukiListActivity, "Updated suki", Toast.LENGTH_SHORT).show()
            callForSukiList()
        } else {
            Toast.makeText(sukiListActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rebinds the toolbar add button each time the fragment resumes. A click opens the add dialog
     * with both fields cleared and the name focused.
     */
    override fun onResume() {
        super.onResume()

        sukiListActivity.showAddSukiBtn()
        sukiListActivity.updateTitle("Suki List")
        sukiListActivity.findViewById<ImageView>(R.id.toolbarAdd).setOnClickListener {
            addSukiDialog.show()
            addSukiDialog.findViewById<EditText>(R.id.sukiNumber).setText("")
            addSukiDialog.findViewById<EditText>(R.id.sukiName).setText("")
            addSukiDialog.findViewById<EditText>(R.id.sukiName).requestFocus()
        }
    }

    /**
     * defineDialogs must come first because setDialog reads the lateinit dialog fields.
     */
    private fun setDialogs() {
        defineDialogs()
        setDialog(addSukiDialog, DIALOG_ADD)
        setDialog(removeSukiDialog, DIALOG_REMOVE)
        setDialog(editSukiDialog, DIALOG_EDIT)
    }

    private fun defineDialogs() {
        // Indeterminate and not cancelable, so the user cannot close it. It closes only when
        // isLoading turns false.
        progressDialog = MaterialDialog.Builder(sukiListActivity)
            .content("Please wait..").progress(true, 0)
            .cancelable(false)
            .build()
        addSukiDialog = MaterialDialog.Builder(sukiListActivity)
            .customView(R.layout.dialog_add_suki, false)
            .dismissListener {
                it.dismiss()
            }
            .build()

        editSukiDialog = MaterialDialog.Builder(sukiListActivity)
            .customView(R.layout.dialog_edit_suki, false)
            .dismissListener {
                it.dismiss()
            }
            .build()
        removeSukiDialog = MaterialDialog.Builder(sukiListActivity)
            .customView(R.layout.dialog_remove_suki, false)
            .dismissListener {
                it.dismiss()
            }
            .build()
    }

    /**
     * The three custom layouts share the ids sukiName, sukiNumber, proceedBtn and cancelBtn.
     * Watchers on both fields switch proceedBtn between an enabled look with a real click handler
     * and a disabled look with a no-op handler.
     */
    private fun setDialog(dialog: MaterialDialog, mode: Int) {
        dialog.findViewById<EditText>(R.id.sukiName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    when (mode) {
                        DIALOG_ADD, DIALOG_EDIT -> {
                            val name = dialog.findViewById<EditText>(R.id.sukiName).stringValue()
                            val number =
                                dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()
                            // For add and edit, both fields must be non-empty. For example, name
                            // "Ana" with an empty number gives the disabled look. Typing a digit
                            // fires the number watcher, which checks both fields again and enables
                            // the button.
                            if (name.isNotEmpty() && number.isNotEmpty()) {
                                dialog.findViewById<Button>(R.id.proceedBtn).background =
                                    ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_primary)
                                dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
                                    dialogClick(SukiInfo(dialog.findViewById<EditText>(R.id.sukiName).stringValue(), dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()), mode)
                                    dialog.dismiss()
                                    sukiListActivity.closeSoftKeyboard()
                                }
                            } else {
                                dialog.findViewById<Button>(R.id.proceedBtn).background =
                                    ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_disabled)
                                // setOnClickListener replaces the earlier handler, so while the
                                // button looks disabled a click does nothing.
                                dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {

                                }
                            }
                        }
                        // In remove mode any text change enables the button. delete() fills both
                        // fields with setText, which triggers this branch.
                        DIALOG_REMOVE -> {
                            dialog.findViewById<Button>(R.id.proceedBtn).background =
                                ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_primary)
                            dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
                                dialogClick(SukiInfo(dialog.findViewById<EditText>(R.id.sukiName).stringValue(), dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()), mode)
                                dialog.dismiss()
                                sukiListActivity.closeSoftKeyboard()
                            }
                        }
                    }
                }
            }
        })
        // Mirrors the name watcher so that editing either field re-checks both. Here remove mode
        // falls into the else branch.
        dialog.findViewById<EditText>(R.id.sukiNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when (mode) {
                    DIALOG_ADD, DIALOG_EDIT -> {
                        val name = dialog.findViewById<EditText>(R.id.sukiName).stringValue()
                        val number = dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()
                        if (name.isNotEmpty() && number.isNotEmpty()) {
                            dialog.findViewById<Button>(R.id.proceedBtn).background =
                                ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_primary)
                            dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
                                dialogClick(SukiInfo(dialog.findViewById<EditText>(R.id.sukiName).stringValue(), dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()), mode)
                                dialog.dismiss()
                                sukiListActivity.closeSoftKeyboard()
                            }

                        } else {
                            dialog.findViewById<Button>(R.id.proceedBtn).background =
                                ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_disabled)
                            dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {

                            }
                        }
                    }
                    else -> {
                        dialog.findViewById<Button>(R.id.proceedBtn).background =
                            ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_primary)
                        dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
                            dialogClick(SukiInfo(dialog.findViewById<EditText>(R.id.sukiName).stringValue(), dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()), mode)
                            dialog.dismiss()
                            sukiListActivity.closeSoftKeyboard()
                        }
                    }
                }
            }
        })

        // Edit mode starts enabled because edit() fills both fields before showing the dialog.
        when (mode) {
            DIALOG_EDIT -> {
                dialog.findViewById<Button>(R.id.proceedBtn).background =
                    ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_primary)
                dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
                    dialogClick(SukiInfo(dialog.findViewById<EditText>(R.id.sukiName).stringValue(), dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()), mode)
                    dialog.dismiss()
                    sukiListActivity.closeSoftKeyboard()
                }
            }
        }

        // Cancelling closes the dialog and keyboard. On the sell-goods path it also requests the
        // consent pop-up, as a successful add does.
        dialog.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            dialog.dismiss()
            sukiListActivity.closeSoftKeyboard()
            if (isFromSellgoods) promoPopUpViewModel.getTopUpConsentsV3("1b893792-37f7-43ee-8179-5abd32ff5e3c")
        }

        // Set last, this is the handler before any text change. Only edit mode acts on it. Add and
        // remove do nothing until a watcher installs a handler.
        dialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            when (mode) {
                DIALOG_EDIT -> {
                    dialogClick(SukiInfo(dialog.findViewById<EditText>(R.id.sukiName).stringValue(), dialog.findViewById<EditText>(R.id.sukiNumber).stringValue()), mode)
                    dialog.dismiss()
                    sukiListActivity.closeSoftKeyboard()
                }
            }
        }
    }

    /**
     * Routes the dialog's fields to the action for the mode. Any other mode value does nothing.
     */
    internal fun dialogClick(sukiInfo: SukiInfo, mode: Int) {
        when (mode) {
            DIALOG_ADD -> addSuki(
                sukiInfo
            )
            DIALOG_REMOVE -> removeSuki(sukiInfo)
            DIALOG_EDIT -> editSuki(sukiInfo)
        }
    }

    /**
     * Only the number goes to the view model. The name is kept in targetSuki for the success or
     * duplicate handler to store locally.
     */
    private fun addSuki(sukiInfo: SukiInfo) {
        targetSuki = SukiInfo(sukiInfo.name, sukiInfo.number)
        viewModel.addSuki(sukiInfo.number)
    }

    private fun removeSuki(sukiInfo: SukiInfo) {
        targetSuki = SukiInfo(sukiInfo.name, sukiInfo.number)
        viewModel.removeSuki(sukiInfo.number)
    }

    /**
     * targetSuki still holds the entry chosen in edit(), so its number is sent as the old number
     * alongside the new one. The new name stays local until the update result arrives.
     */
    private fun editSuki(sukiInfo: SukiInfo) {
        targetSukiNewNumber = sukiInfo.number
        targetSukiNewName = sukiInfo.name
        viewModel.updateSuki(targetSuki.number, sukiInfo.number)
    }

    /**
     * Rebuilds the rows from the server page, taking each name from the local store by target
     * mobile. A null payment status becomes "", and delete() then neither opens a dialog nor shows
     * a toast for that row.
     */
    private fun generateSukis(sukiList: List<SukiData>) {
        sukis.clear()
        Log.d(TAG, "WTF ${sukiListManager.getSukiMap()}")
        val sukiMap = sukiListManager.getSukiMap()
        // Worked out once before the loop. If it were checked per entry, the first addToSukiMap
        // would fill the map and stop seeding for the rest of the page.
        val seedSukiMap = sukiMap == null || sukiMap.isEmpty()
        sukiList.forEach {

            sukis.add(Suki(id = it.id,
                name = sukiListManager.getSukiName(it.details.targetMobile),
                number = it.details.targetMobile,
                isPaid = it.details.paymentStatus ?: ""))


            if (seedSukiMap) {
                sukiListManager.addToSukiMap(sukiListManager.getSukiName(it.details.targetMobile), it.details.targetMobile)
            }
        }
        adapter.notifyDataSetChanged()
        updateListHeader(sukis.size)
        // Removes the previous listener before adding the new one, so repeated page loads do not
        // stack listeners.
        sukiScrollListener?.let { requireView().findViewById<RecyclerView>(R.id.sukiRecycler).removeOnScrollListener(it) }
        requireView().findViewById<RecyclerView>(R.id.sukiRecycler).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isLastVisible()) {
                    // Next is revealed only when the last item is fully visible, there is more
                    // than one total page, and the pagination count is exactly 25.
                    if (metaData.pagination.totalPages > 1 && metaData.pagination.count == 25) {
                        requireView().findViewById<TextView>(R.id.textNext).setVisibility(View.VISIBLE)
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        }.also { sukiScrollListener = it })
    }

    /**
     * Compares the last fully visible position with the last index. For example, with 25 items and
     * position 24 visible, 24 >= 24 is true. When no item is fully visible the position is -1, so
     * the result is false unless the adapter is empty.
     */
    private fun isLastVisible(): Boolean {
        val layoutManager: LinearLayoutManager =
            requireView().findViewById<RecyclerView>(R.id.sukiRecycler).layoutManager as LinearLayoutManager
        val pos: Int = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems: Int = requireView().findViewById<RecyclerView>(R.id.sukiRecycler).adapter!!.getItemCount()
        return pos >= numItems - 1
    }

    /**
     * Requests the page next to metaData's current page at click time. For example, with
     * currentPage 2, Next asks for "3" and Back for "1". The notify and header update run at once
     * on the current rows, before the new page arrives.
     */
    private fun btnNextandBack() {
        requireView().findViewById<TextView>(R.id.textNext).setOnClickListener {
            callForSukiList((metaData.pagination.currentPage + 1).toString())
            adapter.notifyDataSetChanged()
            updateListHeader(sukis.size)
            requireView().findViewById<TextView>(R.id.textNext).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.textback).setVisibility(View.VISIBLE)
        }
        requireView().findViewById<TextView>(R.id.textback).setOnClickListener {
            callForSukiList((metaData.pagination.currentPage - 1).toString())
            adapter.notifyDataSetChanged()
            updateListHeader(sukis.size)
            requireView().findViewById<TextView>(R.id.textback).setVisibility(View.GONE)
        }
    }

    private fun initRecycler() {
        sukiListActivity.let {
            requireView().findViewById<RecyclerView>(R.id.sukiRecycler).layoutManager = LinearLayoutManager(it)
            setupRecycler()
        }
        updateListHeader(sukis.size)
    }

    /**
     * Shows the row count in the header, e.g. "Suki List (12)".
     */
    private fun updateListHeader(size: Int) {
        requireView().findViewById<TextView>(R.id.sukiListHeader).text = "Suki List ($size)"
    }

    private fun setSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary, R.color.white)
        // Marks the load as a refresh so the spinner is used, reloads page 1 and hides both paging
        // buttons, since paging starts over.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            isRefresh = true
            callForSukiList()
            requireView().findViewById<TextView>(R.id.textNext).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.textback).setVisibility(View.GONE)
        }
    }

    /**
     * Pages are passed to the view model as strings, with page 1 by default.
     */
    private fun callForSukiList(page: String = "1") {
        viewModel.getSukiList(page)
    }

    /**
     * Hands the selected suki to the transactions screen as a Serializable argument and lets the
     * activity slide it in.
     */
    override fun open(suki: Suki) {
        val sukiTransactionsFragment = SukiTransactionsFragment()
        val bundle = Bundle()
        bundle.putSerializable("SukiTransactionsFragment.EXTRA_SUKI", suki)
        sukiTransactionsFragment.arguments = bundle
        sukiListActivity.slideFragment(sukiTransactionsFragment)
    }

    /**
     * Sets targetSuki before showing the dialog, so editSuki later knows the old number. The
     * cursor is placed at the end of the name.
     */
    override fun edit(suki: Suki) {
        targetSuki = SukiInfo(suki.name, suki.number)
        editSukiDialog.findViewById<EditText>(R.id.sukiNumber).setText(suki.number)
        editSukiDialog.findViewById<EditText>(R.id.sukiName).setText(suki.name)
        editSukiDialog.findViewById<EditText>(R.id.sukiName).requestFocus()
        editSukiDialog.findViewById<EditText>(R.id.sukiName).setSelection(suki.name.length)
        editSukiDialog.show()
    }

    /**
     * Only "Paid" rows open the remove dialog, and "Unpaid" rows get a toast. Any other status,
     * including "", is ignored.
     */
    override fun delete(suki: Suki) {
        if (suki.isPaid == "Paid") {
            removeSukiDialog.findViewById<EditText>(R.id.sukiNumber).setText(suki.number)
            removeSukiDialog.findViewById<EditText>(R.id.sukiName).setText(suki.name)
            removeSukiDialog.findViewById<EditText>(R.id.sukiName).requestFocus()
            removeSukiDialog.show()
        } else if (suki.isPaid == "Unpaid") {
            activity?.let {
                Toast.makeText(it, "Unable to delete suki because of unpaid transactions", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupRecycler() {
        sukiListActivity.let {
            adapter = SukiListAdapter(it, sukis, this)
            requireView().findViewById<RecyclerView>(R.id.sukiRecycler).adapter = adapter
        }
    }

    /**
     * Strips the figure and img wrapper so only the image address remains. For example, <figure
     * class="image"><img src="X" /></figure> becomes X. Glide loads it into a new non-cancelable
     * dialog, and the close button restarts NavigationActivity in a fresh task and finishes this
     * activity.
     */
    private fun dataPopUpDialog(webUrl: String) {
        PopUpDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_promo_dashboard_pop_up, false)
            .dismissListener { }
            .cancelable(false).build()

        PopUpDialog.findViewById<ImageView>(R.id.closeAds).setOnClickListener {
            PopUpDialog.dismiss()
            val activity = requireActivity()
            val refresh = Intent(activity, NavigationActivity::class.java)
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(refresh)
            activity.finish()
        }

        val str: String = webUrl.replace("<figure class=\"image\"><img src=\"", "").replace("\" /></figure>", "")
        Glide.with(requireActivity()).load(str).into(PopUpDialog.findViewById<ImageView>(R.id.imgAds))

        // Delays showing by 1500 ms and shows nothing if the fragment has been detached or the
        // activity is finishing by then.
        Handler().postDelayed({
            if (isAdded && activity?.isFinishing == false) {
                PopUpDialog.show()
            }
        }, 1500)
    }

    /**
     * Mutable name and number pair passed from the dialogs to dialogClick and kept in targetSuki
     * for the result handlers.
     */
    internal data class SukiInfo(var name: String, var number: String)
}
