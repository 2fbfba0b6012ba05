/*
 * Shows the payment transactions of one suki, filtered by a date range and a payment status, and
 * lets the user record a payment against a listed transaction. init runs once the view exists and
 * wires the dialogs, the recycler, the filters, swipe-to-refresh and the LiveData observers, then
 * getSuki picks one of two entry modes from the arguments. Every reload goes through
 * callForTransList, which reads the current filter widgets and asks the view model for page "1".
 * Results come back through observers that switch between the recycler and the empty view and
 * refill the list the adapter shares.
 */
package com.smart.one_ka_partner_app.suki_list.suki_transactions

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Suki
import com.smart.one_ka_partner_app.models.SukiTrans
import com.smart.one_ka_partner_app.pref.SukiListManager
import com.smart.one_ka_partner_app.suki_list.SukiListActivity
import com.smart.one_ka_partner_app.suki_list.SukiViewModel

import kotlinx.android.synthetic.main.fragment_suki_trans.view.*

import java.util.Calendar

class SukiTransactionsFragment : Fragment(), SukiTransAdapter.OnSukiSelectedCallback {
  /**
   * The adapter holds this same list object, so it is changed in place and never reassigned; a new
   * list would leave the adapter showing stale rows.
   */
  private var sukiTransactions: MutableList<SukiTrans> = mutableListOf()
  private lateinit var adapter: SukiTransAdapter
  /**
   * Stays -1 until a payment is submitted; the updateTransaction observer scrolls to it after
   * reloading.
   */
  internal var selectedPosition = -1
  private lateinit var sukiListManager: SukiListManager
  /**
   * Non-empty only when the fragment was opened with a target number, which means the suki has to
   * be looked up from the loaded suki list.
   */
  private lateinit var extraTargetMin: String
  private lateinit var suki: Suki
  private lateinit var viewModel: SukiViewModel
  internal lateinit var sukiListActivity: SukiListActivity
  /**
   * While true, loading state drives the swipe spinner instead of the progress dialog; the loading
   * observer resets it once loading ends.
   */
  private var isRefresh = false
  /**
   * When false, each delivered batch replaces the list instead of being appended to it.
   */
  private var isLoadMore = false
  private lateinit var updatePaymentDialog: MaterialDialog
  private lateinit var progressDialog: MaterialDialog
  private lateinit var successfulDialog: MaterialDialog
  private var filterDateFrom = ""
  private var filterDateTo = ""
  private var filterPaymentStatus = ""
  private var sukis: MutableList<Suki> = mutableListOf()
  /**
   * Kept so pay can detach the previous watcher from the reused amount field; without this,
   * watchers from earlier rows would pile up and each would rebind the proceed button.
   */
  private var amountWatcher: TextWatcher? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? =
    inflater.inflate(R.layout.fragment_suki_trans, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    init()
  }

  /**
   * Observers are cleared before super.onStop runs.
   */
  override fun onStop() {
    viewModel.clearObservers(this)
    super.onStop()
  }

  /**
   * The steps use view!!, so this must run after onCreateView. The dialogs and the adapter are
   * created before subscribeUi and getSuki, because the observers show those dialogs and fill that
   * adapter.
   */
  private fun init() {
    sukiListActivity = activity as SukiListActivity
    sukiListManager = SukiListManager(sukiListActivity)
    viewModel = ViewModelProviders.of(this).get(SukiViewModel::class.java)
    setDialogs()
    initRecycler()
    initFilters()
    setSwipeToRefresh()
    setRecyclerViewOnScroll()
    subscribeUi()
    getSuki()
  }

  private fun callForSukiList(page: String = "1") {
    viewModel.getSukiList(page)
  }

  /**
   * With EXTRA_TARGET_MIN the suki list is loaded first and the suki is resolved in the sukiList
   * observer; otherwise the serialized Suki is used directly. If arguments is null, neither branch
   * runs.
   */
  private fun getSuki() {
    arguments?.let {
      if (it.getString(EXTRA_TARGET_MIN) != null) {
        extraTargetMin = it.getString(EXTRA_TARGET_MIN)!!
        // Placeholder holding only the number, used until the suki list arrives.
        suki = Suki("", "", extraTargetMin, "")
        callForSukiList()
      } else {
        suki = it.getSerializable(EXTRA_SUKI) as Suki
        extraTargetMin = ""
        setInfo()
        callForTransList()
      }
    }
  }

  private fun setInfo() {
    sukiListActivity.updateTitle(suki.name)
  }

  private fun initFilters() {
    setupStatusSpinnerAdapter()
    // Position 0 is "All", which callForTransList maps to an empty status filter.
    view!!.statusFilter.setSelection(0)
    view!!.dateFromFilter.setOnClickListener { getDate((view!!.dateFromFilter)) }
    view!!.dateToFilter.setOnClickListener { getDate((view!!.dateToFilter)) }
  }

  private fun setupStatusSpinnerAdapter() {
    val adapter = ArrayAdapter(
      sukiListActivity,
      R.layout.item_location_spin,
      getStatusList()
    )

    adapter.setDropDownViewResource(R.layout.item_location_spin)
    view!!.statusFilter.adapter = adapter
    view!!.statusFilter.onItemSelectedListener = object :
      AdapterView.OnItemSelectedListener {
      override fun onNothingSelected(parent: AdapterView<*>?) {}

      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        callForTransList()
      }

    }
  }

  private fun getStatusList(): List<String> {
    val statusList: MutableList<String> = mutableListOf()
    statusList.add("All")
    statusList.add("Paid")
    statusList.add("Unpaid")
    return statusList
  }

  /**
   * The picker opens on today's date. The chosen date is shown as MM/dd/yyyy, and callForTransList
   * converts it back when it builds the request.
   */
  private fun getDate(dateTextView: TextView) {
    val cal = Calendar.getInstance()

    val year = cal.get(Calendar.YEAR)
    val month = cal.get(Calendar.MONTH)
    val day = cal.get(Calendar.DAY_OF_MONTH)

    val datePickerDialog = DatePickerDialog(sukiListActivity,
      DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        val date = "${monthOfYear + 1} $dayOfMonth $year"
        val dateStr = StringHelper.parseDate("MM dd yyyy", "MM/dd/yyyy", date)
        dateTextView.text = dateStr
        dateTextView.error = null
        callForTransList()
      }, year, month, day)
    datePickerDialog.show()
  }

  override fun onResume() {
    super.onResume()
    sukiListActivity.showAddSukiBtn(false)
  }

  private fun subscribeUi() {
    // Rebuilds the sukis list from the response, taking each name from SukiListManager by mobile
    // number. Whether the map is empty is checked again for each item.
    viewModel.sukiList.observe(viewLifecycleOwner, Observer {
      if (it == null) return@Observer
      else {
        sukis.clear()
        println("WTF ${sukiListManager.getSukiMap()}")
        it.forEach {
          val suki = Suki(
            it.id,
            sukiListManager.getSukiName(it.details.targetMobile),
            it.details.targetMobile, it.details.paymentStatus ?: ""
          )
          sukis.add(suki)

          val sukiMap = sukiListManager.getSukiMap()
          val isMapEmpty = sukiMap == null || sukiMap.isEmpty()

          if (isMapEmpty) {
            sukiListManager.addToSukiMap(
              sukiListManager.getSukiName(it.details.targetMobile),
              it.details.targetMobile
            )
          }
        }

        var isExisting = false
        // Only matters in target-number mode. The loop does not break, so the last entry whose
        // number matches wins. With no match, the placeholder with an empty name is kept. Both
        // paths then set the title and load the transactions.
        if (extraTargetMin != "") {
          sukis.forEach {
            if (extraTargetMin == it.number) {
              println("Matched Suki: $it")
              suki = it
              isExisting = true
            }
          }

          if (isExisting) {
            setInfo()
            callForTransList()
          } else {
            suki = Suki(
              "", "", extraTargetMin
              , ""
            )
            setInfo()
            callForTransList()
          }
        }
      }
    })

    // The progress dialog is not cancelable, so only a false value from this LiveData closes it.
    viewModel.isLoading.observe(viewLifecycleOwner, Observer {
      if (it == null) return@Observer
      if (isRefresh) {
        view!!.swipeRefresh.isRefreshing = it
        if (!it) isRefresh = false
      } else if (it) {
        progressDialog.show()
      } else progressDialog.dismiss()
    })

    viewModel.errMessage.observe(viewLifecycleOwner, Observer {
      if (it == null) return@Observer
      val toast = Toast.makeText(
        sukiListActivity, it,
        Toast.LENGTH_SHORT
      )
      toast.show()
    })

    // Null and empty results are both routed through emptyTransactions, so a single observer owns
    // the empty-state toggle.
    viewModel.sukiTransactions.observe(viewLifecycleOwner, Observer {
      if (it == null) {
        viewModel.emptyTransactions.value = true
        return@Observer
      }
      if (it.isNotEmpty()) {

        view!!.sukiRecycler.show()
        view!!.emptyList.gone()
        processSukiTransactions(it)
      } else viewModel.emptyTransactions.value = true
    })

    viewModel.emptyTransactions.observe(viewLifecycleOwner, Observer {
      if (it == null) return@Observer
      else if (it) {
        view!!.sukiRecycler.gone()
        view!!.emptyList.show()
      } else {
        view!!.sukiRecycler.show()
        view!!.emptyList.gone()
      }
    })

    // A true value shows the success dialog, reloads the list and scrolls to the row that was
    // paid.
    viewModel.updateTransaction.observe(viewLifecycleOwner, Observer {
      if (it == null || !it) return@Observer
      successfulDialog.show()
      callForTransList()
      view!!.sukiRecycler.smoothScrollToPosition(selectedPosition)
    })
  }

  private fun processSukiTransactions(transactions: List<SukiTrans>) {
    if (!isLoadMore) sukiTransactions.clear()
    sukiTransactions.addAll(transactions)
    adapter.notifyDataSetChanged()
  }

  /**
   * The dialogs are built once and reused; pay rebinds the update dialog's contents each time it
   * opens.
   */
  private fun setDialogs() {
    progressDialog = MaterialDialog.Builder(sukiListActivity)
      .content("Please wait..").progress(true, 0).cancelable(false).build()

    successfulDialog = MaterialDialog.Builder(sukiListActivity)
      .customView(R.layout.dialog_successful_generic, false).dismissListener { n -> n.dismiss() }
      .build()
    successfulDialog.findViewById<TextView>(R.id.message).text =
      "Payment was\nSuccessfully Updated!"


    updatePaymentDialog = MaterialDialog.Builder(sukiListActivity)
      .customView(R.layout.dialog_update_payment, false).dismissListener { n -> n.dismiss() }
      .build()

    updatePaymentDialog.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
      updatePaymentDialog.dismiss()
      sukiListActivity.closeSoftKeyboard()
    }

    // Proceed stays a no-op until the amount watcher sees non-empty input and installs a real
    // listener.
    updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener { }
  }

  private fun initRecycler() {
    val layoutManager = LinearLayoutManager(sukiListActivity)
    view!!.sukiRecycler.layoutManager = layoutManager
    setupRecycler()
  }

  private fun setSwipeToRefresh() {
    view!!.swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.white)
    view!!.swipeRefresh.setOnRefreshListener {
      isRefresh = true
      callForTransList()
    }
  }

  /**
   * Both filter dates go from the displayed MM/dd/yyyy form to yyyy-MM-dd for the request. The
   * status comes from the spinner position: 0 ("All") gives "", 1 gives "Paid" and 2 gives
   * "Unpaid". The value read from selectedItem is overwritten by this mapping.
   */
  private fun callForTransList() {
    filterDateFrom =
      StringHelper.parseDate("MM/dd/yyyy", "yyyy-MM-dd", view!!.dateFromFilter.text.toString())
    filterDateTo =
      StringHelper.parseDate("MM/dd/yyyy", "yyyy-MM-dd", view!!.dateToFilter.text.toString())
    filterPaymentStatus = view!!.statusFilter.selectedItem.toString()
    view!!.statusFilter.selectedItemPosition
    val status = when (view!!.statusFilter.selectedItemPosition) {
      0 -> ""
      1 -> "Paid"
      2 -> "Unpaid"
      else -> ""
    }
    filterPaymentStatus = status
    viewModel.getSukiListTransactions(
      suki.number, "1",
      filterDateFrom, filterDateTo, filterPaymentStatus
    )
  }

  /**
   * Passes the suki's display name and the tapped transaction to the details screen.
   */
  override fun open(sukiTrans: SukiTrans) {
    val fragment = SukiTransactionDetailsFragment()
    val bundle = Bundle()
    bundle.putString("SukiTransactionsDetailsFragment.EXTRA_NAME", suki.name)
    bundle.putSerializable("SukiTransactionsDetailsFragment.EXTRA_SUKI", sukiTrans)
    fragment.arguments = bundle
    sukiListActivity.slideFragment(fragment)
  }

  override fun pay(position: Int) {
    val trans = sukiTransactions[position]
    val unpaidAmountStr = sukiTransactions[position].info.unpaidAmount
    val parsedAmt =
      unpaidAmountStr.replace("PHP", "").trim().replace(",", "").toDouble()
    updatePaymentDialog.findViewById<TextView>(R.id.unpaidAmount).text = unpaidAmountStr

    // Detaches the watcher left over from the previous row before a new one is bound to this
    // position and transaction.
    amountWatcher?.let {
      updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).removeTextChangedListener(it)
    }
    val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Empty input gives the disabled look and a no-op click; any other input gives the primary
        // look and the validating listener.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (s == null || s.isEmpty()) {
            updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).background =
              ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_disabled)
            updatePaymentDialog.findViewById<Button>(R.id.proceedBtn)
              .setOnClickListener { }
          } else {
            updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).background =
              ContextCompat.getDrawable(sukiListActivity, R.drawable.btn_primary)

            updatePaymentDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
              // Input that is not a number returns without feedback. An amount above the unpaid
              // total sets an error, while an amount equal to it is accepted.
              if ((updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).stringValue()
                  .toDoubleOrNull() ?: return@setOnClickListener) > parsedAmt
              ) {
                updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).error =
                  "Inputted amount must not be more than the unpaid amount"

              } else {
                selectedPosition = position
                updatePayment(
                  trans,
                  updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).stringValue()
                )
                updatePaymentDialog.dismiss()
                sukiListActivity.closeSoftKeyboard()
              }
            }
          }
        }
      }
    amountWatcher = watcher
    updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).addTextChangedListener(watcher)

    // Clearing the text after the watcher is attached fires onTextChanged with empty input, which
    // resets proceed to its disabled state for each new dialog.
    updatePaymentDialog.findViewById<EditText>(R.id.amountToPay).setText("")
    updatePaymentDialog.show()
  }

  /**
   * Sends the raw input string with the transaction id; the result arrives through the
   * updateTransaction observer.
   */
  internal fun updatePayment(trans: SukiTrans, amountPaid: String) {
    viewModel.updateSukiTransaction(trans.id, amountPaid)
  }

  private fun setupRecycler() {
    // The adapter is given the fragment's own list and this fragment as its open and pay callback.
    adapter = SukiTransAdapter(sukiListActivity, sukiTransactions, this)
    view!!.sukiRecycler.adapter = adapter
  }

  private  fun setRecyclerViewOnScroll() {}


  /**
   * getSuki checks EXTRA_TARGET_MIN first, so if both keys are present, EXTRA_SUKI is ignored.
   */
  companion object {
    const val EXTRA_SUKI = "SukiTransactionsFragment.EXTRA_SUKI"
    const val EXTRA_TARGET_MIN = "SukiTransactionsFragment.EXTRA_TARGET_MIN"
  }
}
