/*
 * Shows the partner's advisory notifications as a paged list that shares a NotificationViewModel
 * with its host activity. The fragment only asks that view model for pages of "advisory" messages:
 * page 1 when the activity opens on the advisory tab, on resume, when the tab becomes visible and
 * on swipe refresh, then later pages as the user scrolls. LiveData observers feed the results back
 * into the adapter, the empty-state view, the refresh spinner and the page limit. Tapping an item
 * opens NotificationDetails, and the date fields open a DatePickerFragment that writes the chosen
 * date back into the field.
 */
package com.smart.one_ka_partner_app.dashboard.notifications

import android.annotation.SuppressLint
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

import org.jetbrains.anko.startActivity

class NotificationAdvisoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notif_advisory, container, false)
    }

    /**
     * Taken from the activity's ViewModelProvider, so its LiveData outlives this fragment's view
     * and is observed again with viewLifecycleOwner each time a view is created.
     */
    private lateinit var viewModel: NotificationViewModel
    private lateinit var adapter: NotificationAdvisoryAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var profile: Profile
    private lateinit var sessionManager: SessionManager
    private var isRefresh = false
    private var isSwipeRefresh = false
    /**
     * Holds the meta totalPages as text. It stays empty until meta arrives, and then toIntOrNull
     * gives 0, so no further page is requested before the first response.
     */
    private var metaDataLastPage = ""
    /**
     * Last page number requested. Every reload of page 1 in onResume and on swipe resets it to 1.
     */
    private var pageCount = 1

    private lateinit var datePickerFragment: DatePickerFragment
    private var progressDialog: MaterialDialog? = null
    /**
     * Set only at the end of view setup, so onResume and setUserVisibleHint reload only once the
     * observers and the list exist.
     */
    private var isCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(NotificationViewModel::class.java)
        sessionManager = SessionManager(requireActivity())
        profile = sessionManager.loggedInUser
        // A missing extra (the bell passes none) is null here, so the first page is requested up front
        // only when the activity was opened on the advisory tab.
        if (requireActivity().intent.getStringExtra("NotificationActivity.EXTRA_ANNOUNCEMENT_TAB") == "advisory") {
            viewModel.getListAllMessageAdvisory("1", "advisory")
        }
    }

    override fun onResume() {
        super.onResume()
        if (isCreated) {
            pageCount = 1
            viewModel.getListAllMessageAdvisory("1", "advisory")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initiliazeUi()
        subscribeUi()
        setupDialog()
        attachActions()
        isCreated = true
        // A pull-to-refresh starts over from page 1. The isLoading observer later turns the
        // spinner off.
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefresh)
        swipeRefreshLayout.setOnRefreshListener {
                isSwipeRefresh = true
                pageCount = 1
                viewModel.getListAllMessageAdvisory("1", "advisory")
        }
    }


    /**
     * Pager adapters call this when the tab is shown or hidden. The reload runs only when the tab
     * is shown and the view is ready.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && isCreated) {
            viewModel.getListAllMessageAdvisory("1", "advisory")
            datePickerFragment = DatePickerFragment()
        }
    }


    fun initiliazeUi() {
        datePickerFragment = DatePickerFragment()
        val layoutManager = LinearLayoutManager(context)
        adapter = NotificationAdvisoryAdapter(requireContext(), mutableListOf(), callBack)

        requireView().findViewById<RecyclerView>(R.id.recyclerUnPaidLoadHistory).layoutManager = layoutManager

        requireView().findViewById<RecyclerView>(R.id.recyclerUnPaidLoadHistory).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recyclerUnPaidLoadHistory).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // load the next page once the last item is fully visible
                if (isLastVisible() && pageCount < (metaDataLastPage.toIntOrNull() ?: 0)) {
                    pageCount++
                    viewModel.getListAllMessageAdvisory(pageCount.toString(), "advisory")
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * With 10 items, the last fully visible position 9 gives 9 >= 9, which is true.
     * findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible, so an empty
     * adapter (-1 >= -1) also counts as the end.
     */
    private fun isLastVisible(): Boolean {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerUnPaidLoadHistory).layoutManager as LinearLayoutManager
        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = requireView().findViewById<RecyclerView>(R.id.recyclerUnPaidLoadHistory).adapter!!.itemCount
        return pos >= numItems - 1
    }

    /**
     * Switches between the list and the empty placeholder from one batch of messages.
     */
    private fun setEmptyList(transactions: List<AnnouncementMessageData>) {
        if (transactions.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerUnPaidLoadHistory).gone()
            requireView().findViewById<LinearLayout>(R.id.emptyListNotifAdvisory).show()
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerUnPaidLoadHistory).show()
            requireView().findViewById<LinearLayout>(R.id.emptyListNotifAdvisory).gone()
        }
    }

    fun subscribeUi() {
        viewModel.message.observe(viewLifecycleOwner, Observer { msg ->
            Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show()
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                swipeRefreshLayout.isRefreshing = it
            }
        })

        // Each emission decides the empty state from its own data and hands the same data to the
        // adapter.
        viewModel.messageListDataAdvisory.observe(viewLifecycleOwner, Observer {
                setEmptyList(it.data)
                adapter.updateList(it.data)
        })

        // Only totalPages is kept, and the scroll listener parses it back into a number as the
        // paging limit.
        viewModel.meta.observe(viewLifecycleOwner, Observer {
            it?.let {
                metaDataLastPage = it.totalPages.toString()
            }
        })



    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachActions() {

        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener { view, motionEvent ->
            setupCalendar(requireView().findViewById<EditText>(R.id.dateFrom))
            false
        }
        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener { view, motionEvent ->
            setupCalendar(requireView().findViewById<EditText>(R.id.dateTo))
            false
        }
        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener {

        }
        // The shared layout's search box is hidden on this tab.
        requireView().findViewById<EditText>(R.id.searchTransaction).visibility = View.GONE

    }


    /**
     * Opens the details screen with the item's category and id, then finishes the host activity,
     * so it is no longer on the back stack.
     */
    private val callBack = object : NotificationAdvisoryAdapter.OnSelectItemCallback {
        override fun onSelect(item: AnnouncementMessageData) {
            requireContext().startActivity<NotificationDetails>(
                    "NotificationDetails.EXTRA_ANNOUNCEMENT_TYPE" to item.attributes.category,
                    "NotificationDetails.EXTRA_ANNOUNCEMENT_MESSAGE_ID" to item.id
            )

            requireActivity().finish()

        }

    }

    private fun setupCalendar(field: EditText) {

        // The callback must be Serializable to travel in the picker's argument Bundle. DatePicker
        // months start at 0, so month index 2 with day 5 builds "3 5 <year>". That string goes to
        // StringHelper.parseDate with the input pattern MM dd yyyy and the output pattern
        // yyyy-MM-dd.
        val cb = object : DatePickerDialog.OnDateSetListener, Serializable {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                val selected = "${month + 1} $dayOfMonth $year"
                val newDate = StringHelper.parseDate("MM dd yyyy", "yyyy-MM-dd", selected)
                field.setText(newDate)
            }
        }
        val datePickerOptions = Bundle()
        datePickerOptions.putSerializable("DatePickerFragment.EXTRA_CALLBACK", cb)
        datePickerOptions.putBoolean("DatePickerFragment.HAS_STYLE", false)

        // Each call builds a new picker bound to this field, replacing the one created in
        // initiliazeUi.
        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = datePickerOptions
        field.setOnClickListener {
            val manager = fragmentManager
            // fragmentManager is null when the fragment is not attached, and then the picker is
            // not shown.
            if (manager != null) {
                datePickerFragment.show(manager, "DatePickerFragment")
            }
        }
    }


    private fun setupDialog() {

    }


}
