/*
 * Shows announcement messages as a paged list in a RecyclerView, with data coming from a
 * NotificationViewModel shared at activity scope. onCreate requests page 1, and onViewCreated then
 * wires the list, the LiveData observers, the progress dialog and the date fields, in that order.
 * A swipe refresh resets paging to page 1. Scrolling to the end asks for the next page while
 * pageCount is below the total page count last reported through meta. Tapping an item opens
 * NotificationDetails with the item's category and id and finishes the host activity.
 */
package com.smart.one_ka_partner_app.dashboard.notifications

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.AnnouncementMessageData
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.SessionManager

import java.io.Serializable
import java.util.ArrayList

import org.jetbrains.anko.startActivity

class NotificationFragment : Fragment() {

    private lateinit var progressDialog: MaterialDialog
    private var isCreated = false
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var sessionManager: SessionManager
    private lateinit var profile: Profile
    private lateinit var adapter: NotificationAdapter
    private var isSwipeRefresh = false
    private var isRefresh = false
    private lateinit var datePickerFragment: DatePickerFragment
    private lateinit var viewModel: NotificationViewModel
    /**
     * Number of the highest page requested so far; it is reset to 1 whenever page 1 is fetched
     * again by swipe refresh.
     */
    private var pageCount = 1
    /**
     * Total page count kept as text; it stays empty until meta emits, and while empty it parses to
     * null, so paging is capped at 1.
     */
    private var metaDataLastPage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the same ViewModel and its LiveData are shared by everything
        // else in that activity that asks for it.
        viewModel = ViewModelProviders.of(requireActivity()).get(NotificationViewModel::class.java)
        sessionManager = SessionManager(requireActivity())
        profile = sessionManager.getLoggedInUser()
        // Page 1 is requested once per fragment creation, before any view exists; observers added
        // later in subscribeUi still receive the value LiveData holds.
        viewModel.getListAllMessage("1", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initiliazeUi()
        // LiveData delivers to these observers only once the view lifecycle reaches STARTED, which
        // is after this method has assigned swipeRefreshLayout below.
        subscribeUi()
        setupDialog()
        attachActions()
        progressDialog.dismiss()
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefresh)
        swipeRefreshLayout.setOnRefreshListener {
            isSwipeRefresh = true
            pageCount = 1
            viewModel.getListAllMessage("1", "")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isCreated) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notif_all, container, false)
    }

    fun initiliazeUi() {
        datePickerFragment = DatePickerFragment()
        adapter = NotificationAdapter(requireContext(), ArrayList(), callBack)
        val mLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isLastVisible()) {
                    // Example: with pageCount 2 and metaDataLastPage "5", 2 < 5, so page "3" is
                    // requested; with "" or "1" nothing is requested.
                    if (pageCount < (metaDataLastPage.toIntOrNull() ?: 1)) {
                        pageCount += 1
                        viewModel.getListAllMessage(pageCount.toString(), "")
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun isLastVisible(): Boolean {
        val pos = (requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).layoutManager as LinearLayoutManager)
                .findLastCompletelyVisibleItemPosition()
        val numItems = requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).adapter!!.itemCount
        // Example: with 10 items and row 9 fully visible, 9 >= 9 is true; with an empty adapter
        // the layout manager reports -1, and -1 >= -1 is also true.
        return pos >= numItems - 1
    }


    private val callBack = object : NotificationAdapter.OnSelectItemCallback {
        override fun onSelect(item: AnnouncementMessageData) {
            requireContext().startActivity<NotificationDetails>(
                    "NotificationDetails.EXTRA_ANNOUNCEMENT_TYPE" to item.attributes.category,
                    "NotificationDetails.EXTRA_ANNOUNCEMENT_MESSAGE_ID" to item.id
            )
            // The host activity is closed right after launching, so backing out of the details
            // screen does not return to this list.
            requireActivity().finish()
        }
    }

    /**
     * Toggles between the RecyclerView and the empty placeholder, so exactly one of the two is
     * visible after each list emission.
     */
    private fun setEmptyList(transactions: List<AnnouncementMessageData>) {
        if (transactions.isEmpty()) {
            this.requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).gone()
            this.requireView().findViewById<LinearLayout>(R.id.emptyListNotif).show()
        } else {
            this.requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).show()
            this.requireView().findViewById<LinearLayout>(R.id.emptyListNotif).gone()
        }
    }


    fun subscribeUi() {
        viewModel.message.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_LONG).show()
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            isLoading?.let {
                // The swipe spinner mirrors the ViewModel's loading flag; a null value leaves it
                // unchanged.
                swipeRefreshLayout.isRefreshing = it
            }
        })

        viewModel.loadingDataSuccess.observe(viewLifecycleOwner, Observer { isSuccess ->
            isSuccess?.let { success ->
                if (success) {
                    progressDialog.dismiss()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.messageListData.observe(viewLifecycleOwner, Observer {
            // The visibility switch runs before the adapter update, both driven by the same data
            // list from this emission.
            setEmptyList(it.data)
            adapter.updateList(it.data)
            progressDialog.dismiss()
        })

        viewModel.meta.observe(viewLifecycleOwner, Observer {
            it?.let {
              // totalPages is stored as text here and parsed back to an Int by the scroll listener
              // before it is compared with pageCount.
              metaDataLastPage = it.totalPages.toString()
            }
        })

    }

    private fun setupDialog() {
        progressDialog = MaterialDialog.Builder(requireContext())
                .content("Please wait..")
                .progress(true, 5)
                .cancelable(true)
                .build()
    }

    private fun attachActions() {
        // Returning false lets the EditText handle the touch itself, so the click listener
        // installed by setupCalendar can run. Each touch builds a new picker and replaces that
        // listener.
        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener { view, motionEvent ->
            setupCalendar(requireView().findViewById(R.id.dateFrom))
            false
        }

        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener { view, motionEvent ->
            setupCalendar(requireView().findViewById(R.id.dateTo))
            false
        }

        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener {

        }

        // The search field from the shared layout is hidden on this screen.
        requireView().findViewById<EditText>(R.id.searchTransaction).visibility = View.GONE



    }

    private fun setupCalendar(field: EditText) {
        val bundle = Bundle()
        // The date callback goes into the arguments as a Serializable, so DatePickerFragment can
        // read it back from its Bundle.
        bundle.putSerializable("DatePickerFragment.EXTRA_CALLBACK", object : DatePickerDialog.OnDateSetListener, Serializable {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                // DatePicker months are zero-based, hence month + 1. The parts are joined as "M d
                // yyyy" text and reparsed with StringHelper.parseDate from MM dd yyyy into
                // yyyy-MM-dd.
                val format = StringHelper.parseDate("MM dd yyyy", "yyyy-MM-dd", "${month + 1} $dayOfMonth $year")
                field.setText(format)
            }
        })

        bundle.putBoolean("DatePickerFragment.HAS_STYLE", false)
        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = bundle
        field.setOnClickListener {
            // The picker is shown only while fragmentManager is non-null, that is, while the
            // fragment is attached.
            fragmentManager?.let {
                datePickerFragment.show(it, "DatePickerFragment")
            }
        }

    }


}
