/*
 * Shows a paged list of promo announcements, using a NotificationViewModel shared with the host
 * activity. Loads are started from onCreate (only for the "promos" tab extra), onResume, becoming
 * visible, swipe-to-refresh and scrolling to the end. Every load asks for a page number with the
 * "promos" category. The results come back through LiveData observers: list data goes to the
 * adapter and the empty-state toggle, the loading flag drives the refresh spinner, and the total
 * page count limits further paging. Tapping an item opens NotificationDetails and finishes the
 * host activity.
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

class NotificationPromoFragment : Fragment() {

    /**
     * Taken from the activity's ViewModel store, so it survives this fragment's view and is the
     * same instance any other fragment of that activity gets.
     */
    private lateinit var viewModel: NotificationViewModel
    private lateinit var adapter: NotificationAdapter
    private lateinit var profile: Profile
    private lateinit var sessionManager: SessionManager
    /**
     * The total page count as text, copied from meta. It stays empty until the first meta arrives,
     * and the scroll listener will not request more pages while it is empty.
     */
    private var metaDataLastPage: String = ""
    /**
     * The last page requested. Each fresh load resets it to 1 before asking for page "1".
     */
    private var pageCount: Int = 1
    private lateinit var progressDialog: MaterialDialog
    private lateinit var datePickerFragment: DatePickerFragment
    /**
     * Set only at the end of onViewCreated, so onResume and setUserVisibleHint do not load before
     * the adapter and observers exist. After that, the first onResume reloads page 1 as well.
     */
    private var isCreated: Boolean = false
    private var isRefresh: Boolean = false
    private var isSwipeRefresh: Boolean = false
    /**
     * Sends the item's category and id to NotificationDetails as extras.
     */
    private val callBack = object : NotificationAdapter.OnSelectItemCallback {
        override fun onSelect(item: AnnouncementMessageData) {
            val type = item.attributes.category
            val id = item.id

            requireContext().startActivity<NotificationDetails>(
                "NotificationDetails.EXTRA_ANNOUNCEMENT_TYPE" to type,
                "NotificationDetails.EXTRA_ANNOUNCEMENT_MESSAGE_ID" to id)
            // Finishing the host activity means pressing back from the details screen does not
            // return to this list.
            requireActivity().finish()

        }

    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(requireActivity())[NotificationViewModel::class.java]

        sessionManager = SessionManager(requireActivity())
        profile = sessionManager.loggedInUser

        // A missing extra (the bell passes none) is null here, so the first load happens only when the
        // tab extra is exactly "promos".
        if (requireActivity().intent.getStringExtra("NotificationActivity.EXTRA_ANNOUNCEMENT_TAB") == "promos") {
            viewModel.getListAllMessagePromo("1", "promos")
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initiliazeUi()
        subscribeUi()
        setupDialog()
        attachActions()

        progressDialog.dismiss()
        isCreated = true

        // The isLoading observer reads this field. Assigning it after subscribeUi still works
        // because LiveData delivers only once the view lifecycle is started, which happens after
        // onViewCreated returns.
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefresh)
        swipeRefreshLayout.setOnRefreshListener {
            isSwipeRefresh = true
            // A swipe starts again from the first page, so paging through the scroll listener
            // resumes from page 1.
            pageCount = 1
            viewModel.getListAllMessagePromo("1", "promos")
            requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).show()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isCreated) {
            pageCount = 1
            viewModel.getListAllMessagePromo("1", "promos")
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && isCreated) {
            pageCount = 1
            viewModel.getListAllMessagePromo("1", "promos")
            datePickerFragment = DatePickerFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_notif_promo, container, false)


    /**
     * Starts the adapter with an empty list and attaches a scroll listener that loads the next
     * page while the last item is fully visible. For example, with totalPages 3 and pageCount 1,
     * reaching the bottom requests "2", then "3", and after that nothing more.
     */
    @SuppressLint("WrongConstant")
    fun initiliazeUi() {

        datePickerFragment = DatePickerFragment()

        val layoutManager = LinearLayoutManager(context)

        adapter = NotificationAdapter(requireContext(), ArrayList(), callBack)

        with(requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory)) {

            this.layoutManager = layoutManager
            this.adapter = this@NotificationPromoFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (isLastVisible()) {
                        if (metaDataLastPage.isNotEmpty() && pageCount < metaDataLastPage.toInt()) {
                            // The counter is bumped before the response arrives, so repeated
                            // onScrolled events ask for the following pages instead of the same
                            // page again.
                            pageCount += 1 // add 1 to move the next page
                            viewModel.getListAllMessagePromo(pageCount.toString(), "promos")
                        }
                    }

                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }

    }

    /**
     * Compares the last fully visible position with the last index. With an empty adapter, the
     * position is -1 and itemCount - 1 is also -1, so this returns true.
     */
    private fun isLastVisible(): Boolean {

        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).layoutManager as LinearLayoutManager
        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).adapter!!.itemCount

        return (pos >= numItems - 1)

    }


    /**
     * Shows the empty-state layout in place of the list when the received page has no items.
     */
    private fun setEmptyList(transactions: List<AnnouncementMessageData>) {

        if (transactions.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).gone()
            requireView().findViewById<LinearLayout>(R.id.emptyListNotifPromo).show()
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).show()
            requireView().findViewById<LinearLayout>(R.id.emptyListNotifPromo).gone()
        }
    }


    fun subscribeUi() {

        viewModel.message.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_LONG).show()
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                swipeRefreshLayout.isRefreshing = it
            }
        })

        // Each delivered page is passed to updateList, and the empty state is decided only from
        // that page's items.
        viewModel.messageListDataPromo.observe(viewLifecycleOwner, Observer {

            setEmptyList(it.data)
            adapter.updateList(it.data)

        })

        viewModel.meta.observe(viewLifecycleOwner, Observer {

            it?.let {
                // totalPages is stored as a string and converted back with toInt in the scroll
                // listener.
                metaDataLastPage = it.totalPages.toString()
            }


        })



    }

    /**
     * Builds an indeterminate progress dialog that the user can cancel.
     */
    private fun setupDialog() {
        progressDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true, 5)
            .cancelable(true)
            .build()
    }

    private fun attachActions() {

        // Returning false lets the touch go on to normal handling, so the click listener installed
        // by setupCalendar can then fire. Each touch runs setupCalendar again, which replaces that
        // listener and the picker fragment.
        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener { _, _ ->
            setupCalendar(requireView().findViewById<EditText>(R.id.dateFrom))
            return@setOnTouchListener false
        }

        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener { _, _ ->
            setupCalendar(requireView().findViewById<EditText>(R.id.dateTo))
            return@setOnTouchListener false
        }


        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener {

        }

        // The search field is hidden on this tab.
        requireView().findViewById<EditText>(R.id.searchTransaction).visibility = View.GONE


    }


    private fun setupCalendar(field: EditText) {

        val bundle = Bundle()

        // The callback must be Serializable to be stored in the Bundle that DatePickerFragment
        // receives as its arguments.
        bundle.putSerializable("DatePickerFragment.EXTRA_CALLBACK", object : DatePickerDialog.OnDateSetListener, Serializable {
            override fun onDateSet(
                view: DatePicker,
                year: Int,
                month: Int,
                dayOfMonth: Int
            ) {

                // The picker's month starts at 0, hence the +1. For example, day 5 of month index
                // 2 builds "3 5 <year>", which goes to StringHelper.parseDate along with the two
                // patterns. The result is written into the field that was touched.
                val gotDate = StringHelper.parseDate(
                    "MM dd yyyy",
                    "yyyy-MM-dd",
                    (month + 1).toString() + " " + dayOfMonth + " " + year
                )

                field.setText(gotDate)
            }
        })
        bundle.putBoolean("DatePickerFragment.HAS_STYLE", false)

        datePickerFragment = DatePickerFragment()

        /*

        until here,
        we already declared the datePickerFragnet class
        now lets attach this properties to the datePickerFragment object

         */

        datePickerFragment.arguments = bundle

        // The picker only opens on a click. If fragmentManager is null, for example when the
        // fragment is detached, nothing is shown.
        field.setOnClickListener {
            /*
                1.  onClick event will trigger by the two edittext
                    attach it by the variable [ datePickerFragment ]
             */
            fragmentManager?.run {

                datePickerFragment.show(this, "DatePickerFragment")

            }

        }

    }

}
