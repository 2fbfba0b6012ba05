/*
 * Shows pay-bills sales and profit for a daily, monthly or yearly filter, either as a list or as a
 * two-bar chart. The filter string arrives in the fragment arguments set by newInstance. onCreate
 * reads it and asks PayBillsProfitViewModel for today's figures; onViewCreated then sets up the
 * views, observes transactionList and wires the clicks. Each transactionList emission refills the
 * adapter, rebuilds profitValues and, if the chart is showing, redraws it. Picking a date through
 * DatePickerFragment runs the same view-model query with the chosen date.
 */
package com.smart.one_ka_partner_app.history.sales

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import kotlinx.android.synthetic.main.fragment_sales_profit.*
import java.io.Serializable
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PayBillsProfitFragment: Fragment() {

    companion object {
        const val EXTRA_FILTERED_DATA = "PayBillsProfitFragment.EXTRA_DATA_PERIOD"

        /**
         * Keys for getCurrentDate: dash gives yyyy-MM-dd, the form sent to the view model; slash
         * gives yyyy/MM/dd; month gives MMMM dd yyyy.
         */
        const val EXTRA_CALENDAR_DASH_FORMAT = "dash"
        const val EXTRA_CALENDAR_SLASH_FORMAT = "slash"
        const val EXTRA_CALENDAR_MONTH_FORMAT = "month"

        /**
         * initiliazeUi compares against these filter values, and getCurrentDate also uses the
         * monthly and yearly ones as keys for the MMMM and yyyy patterns.
         */
        const val EXTRA_FILTER_BY_DAILY = "daily"
        const val EXTRA_FILTER_BY_MONTHLY = "monthly"
        const val EXTRA_FILTER_BY_YEARLY = "yearly"

        fun newInstance(filter: String): PayBillsProfitFragment {
            return PayBillsProfitFragment().apply {
                arguments = bundleOf(
                    EXTRA_FILTERED_DATA to filter
                )
            }
        }
    }

    private lateinit var viewModel: PayBillsProfitViewModel
    private lateinit var adapter: SalesProfitAdapter
    private lateinit var datePickerFragment: DatePickerFragment

    /**
     * Assigned only when arguments are present, yet initiliazeUi reads it, so the fragment has to
     * be created with arguments, as newInstance does.
     */
    private lateinit var filter: String

    val TAG = PayBillsProfitFragment::class.java.simpleName

    /**
     * Chart entries: x 0 holds total sales and x 1 total profit, matching the two axis labels in
     * setChart. The transactionList observer writes it and setChart reads it.
     */
    val profitValues = ArrayList<BarEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(PayBillsProfitViewModel::class.java)

        arguments?.let {
            filter = it.getString(EXTRA_FILTERED_DATA).toString()

            Log.d(TAG, "FILTER $filter")
            Log.d(TAG, "CURRENT DATE ${getCurrentDate(EXTRA_CALENDAR_DASH_FORMAT)}")
            // This first query runs before any view exists; its result reaches the screen only
            // through the transactionList observer registered later in onViewCreated.
            viewModel.getFilteredPayBillsProfit(filter, getCurrentDate(EXTRA_CALENDAR_DASH_FORMAT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sales_profit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initiliazeUi has to run before subscribeUi, because the transactionList observer calls
        // adapter, which is lateinit and assigned only in initiliazeUi.
        initiliazeUi()
        subscribeUi()

        attachActions()
    }

    fun initiliazeUi() {

        val layoutManager = LinearLayoutManager(context)
        adapter = SalesProfitAdapter(arrayListOf())
        recyclerSalesProfit.layoutManager = layoutManager
        recyclerSalesProfit.adapter = adapter

        // Each branch sets the date field, the first column title and lblDate, and lblDate shows
        // today's full date in every branch. For example, yearly puts only the four-digit year in
        // dateFrom.
        when(filter) {
            EXTRA_FILTER_BY_MONTHLY -> {
                dateFrom.setText(getCurrentDate(EXTRA_FILTER_BY_MONTHLY))
                lblPeriodTitle.text = "Day"
                lblDate.text = getCurrentDate(EXTRA_CALENDAR_MONTH_FORMAT)
            }

            EXTRA_FILTER_BY_YEARLY -> {
                dateFrom.setText(getCurrentDate(EXTRA_FILTER_BY_YEARLY))
                lblPeriodTitle.text = "Month"
                lblDate.text = getCurrentDate(EXTRA_CALENDAR_MONTH_FORMAT)
            }

            // daily and any other filter
            else -> {
                dateFrom.setText(getCurrentDate(EXTRA_CALENDAR_SLASH_FORMAT))
                lblPeriodTitle.text = "Time"
                lblDate.text = getCurrentDate(EXTRA_CALENDAR_MONTH_FORMAT)
            }
        }
    }

    fun attachActions() {

        containerViewMode.setOnClickListener {
            // Switches between list and chart; the icon and label then name the view that the next
            // tap would switch to.
            if(chart.visibility == View.VISIBLE) {

                chart.gone()

                recyclerSalesProfit.show()
                containerHeader.show()

                imgViewType.setImageResource(R.drawable.ic_chart)
                lblViewType.text = "Bar Graph"

            } else {
                chart.show()

                recyclerSalesProfit.gone()
                containerHeader.gone()

                // chart baguhin
                setChart()
                imgViewType.setImageResource(R.drawable.ic_list)
                lblViewType.text = "List View"
            }
        }

        dateFrom.setOnClickListener {
            setCalendar()
        }

    }

    fun subscribeUi() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { loading ->

        })

        viewModel.message.observe(viewLifecycleOwner, Observer { message ->

        })

        viewModel.transactionList.observe(viewLifecycleOwner, Observer { profit ->
            adapter.updateList(profit.data)

            // With Locale.US, comma grouping is accepted, so "1,234.50" parses to 1234.5. A string
            // it cannot parse throws ParseException out of the observer.
            val numberFormat = NumberFormat.getInstance(Locale.US)
            val sales = numberFormat.parse(profit.totalSales)
            val totalProfit = numberFormat.parse(profit.totalProfit)

            // With no rows the entries are cleared, so the chart shows no bars even if the totals
            // are not zero.
            if(profit.data.count() > 0) {
                profitValues.clear()
                profitValues.add(BarEntry(0F, sales.toFloat()))
                profitValues.add(BarEntry(1F, totalProfit.toFloat()))
            } else {
                profitValues.clear()
            }

            // A hidden chart is not redrawn here, because setChart runs when the user switches to
            // it and then reads the current profitValues.
            if(chart.visibility == View.VISIBLE) {
                setChart()
            }

            lblTotalSales.text = "₱ ${profit.totalSales}"
            lblTotalProfit.text = "₱ ${profit.totalProfit}"
        })
    }

    /**
     * Picks a SimpleDateFormat pattern from the key and formats the current time. The formatter
     * uses the default locale, so month names follow the device language.
     */
    fun getCurrentDate(forDisplay: String): String {
        val c = Calendar.getInstance()
        val cDate = c.time
        var format = ""

        when(forDisplay) {
            EXTRA_CALENDAR_DASH_FORMAT -> format = "yyyy-MM-dd"
            EXTRA_CALENDAR_SLASH_FORMAT -> format = "yyyy/MM/dd"
            EXTRA_FILTER_BY_MONTHLY -> format = "MMMM"
            EXTRA_FILTER_BY_YEARLY -> format = "yyyy"
            EXTRA_CALENDAR_MONTH_FORMAT -> format = "MMMM dd yyyy"
        }

        val sdf = SimpleDateFormat(format)
        return sdf.format(cDate)
    }

    fun setChart() {

        chart.description.isEnabled = false
        chart.setMaxVisibleValueCount(60)
        chart.setPinchZoom(false)
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)
        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Granularity 1 keeps one label per whole x value, so IndexAxisValueFormatter maps x 0 to
        // the first label and x 1 to the second.
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true

        val labels = arrayListOf("BENTA", "KITA")

        xAxis.valueFormatter = IndexAxisValueFormatter(labels)

        chart.axisLeft.setDrawGridLines(false)
        chart.animateY(1500)

        val legend = chart.legend
        legend.isEnabled = false

        // After the first call the chart keeps its BarData, so later calls swap the values of the
        // existing set and notify the chart instead of building a new set. The axis setup above is
        // applied again on every call.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            val set1 = chart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = profitValues
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
            chart.invalidate()
        }
        else {
            val set1 = BarDataSet(profitValues, "Data Set")

            set1.setColors(*ColorTemplate.VORDIPLOM_COLORS)
            set1.setDrawValues(false)

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)

            val data = BarData(dataSets)

            chart.data = data
            chart.setFitBars(true)
            chart.invalidate()
        }
    }

    /**
     * Opens DatePickerFragment with a Serializable date listener in its arguments. A picked date
     * updates dateFrom and queries the view model again.
     */
    fun setCalendar() {
        val b = Bundle()

        // The listener goes into a Bundle, so it must be Serializable. The fragment is held as a
        // transient reference and is absent once the listener has been restored from saved state.
        class SetCalendarListener(@Transient private val fragment: PayBillsProfitFragment?) : DatePickerDialog.OnDateSetListener, Serializable {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // When the fragment reference is missing, the pick is dropped, and neither the
                // field nor the query changes.
                val owner = fragment ?: return
                // monthOfYear is zero-based, so it is raised by one. For example, monthOfYear 0
                // and dayOfMonth 5 give "1 5 <year>", which is then reformatted from MM dd yyyy to
                // yyyy-MM-dd.
                val date = StringHelper.parseDate("MM dd yyyy", "yyyy-MM-dd", "${(monthOfYear + 1)} $dayOfMonth $year")
                owner.dateFrom.setText(date)

                // Queries again with the current filter and the picked date, and the result
                // arrives through the same transactionList observer.
                owner.viewModel.getFilteredPayBillsProfit(owner.filter, date)
            }
        }

        b.putSerializable("DatePickerFragment.EXTRA_CALLBACK", SetCalendarListener(this))
        b.putBoolean("DatePickerFragment.HAS_STYLE", false)

        datePickerFragment = DatePickerFragment().apply {
            arguments = b
        }

        // If fragmentManager is null, as when the fragment is not attached, no dialog is shown.
        fragmentManager?.let {
            datePickerFragment.show(it, "DatePickerFragment")
        }
    }


}
