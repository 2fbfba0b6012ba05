/*
 * Shows sales and profit for one period filter (daily, monthly or yearly) that arrives in the
 * fragment arguments, as a list or as a two-bar chart. onCreate reads the filter and asks the view
 * model for today's data. onViewCreated builds the list and date labels, observes transactionList
 * to fill the adapter, totals and chart entries, and wires the view-mode toggle and date picker.
 * The arguments must be present so that filter is set before initiliazeUi reads it. Picking a date
 * sends a new request, and the same observer redraws the results.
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
import com.smart.one_ka_partner_app.models.SalesProfit
import kotlinx.android.synthetic.main.fragment_sales_profit.view.*
import java.io.Serializable
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SalesProfitFragment : Fragment() {
	val TAG = SalesProfitFragment::class.java.simpleName

	private lateinit var datePickerFragment: DatePickerFragment

	private lateinit var viewModel: SalesProfitViewModel

	private lateinit var filter: String

	private lateinit var adapter: SalesProfitAdapter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		viewModel = ViewModelProviders.of(this).get(SalesProfitViewModel::class.java)

		// Check first for extra data
		arguments?.let {
			// A missing key yields null, and toString turns it into the text "null". That text
			// matches no filter constant, so the else branches and daily-style formatting apply.
			filter = it.getString(EXTRA_FILTERED_DATA).toString()
			Log.d(TAG, "FILTER ${filter}")
			Log.d(TAG, "CURRENT DATE ${getCurrentDate(EXTRA_CALENDAR_DASH_FORMAT)}")

			// The first request always uses today's date in yyyy-MM-dd form, whatever the filter
			// is.
			viewModel.getFilteredSalesProfit(filter, getCurrentDate(EXTRA_CALENDAR_DASH_FORMAT))
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_sales_profit, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// initiliazeUi must run before subscribeUi. It creates the adapter, and the
		// transactionList observer calls it at once if the LiveData already holds a value.
		initiliazeUi()

		subscribeUi()

		attachActions()
	}

	fun initiliazeUi() {
		val layoutManager = LinearLayoutManager(context)

		adapter = SalesProfitAdapter(arrayListOf())

		requireView().recyclerSalesProfit.apply {
			this.layoutManager = layoutManager
			adapter = this@SalesProfitFragment.adapter
		}

		// Initialize UI based on fragment type
		when(filter) {
			EXTRA_FILTER_BY_MONTHLY -> {
				requireView().dateFrom.setText(getCurrentDate(EXTRA_FILTER_BY_MONTHLY))
				requireView().lblPeriodTitle.text = "Day"
				requireView().lblDate.text = getCurrentDate(EXTRA_CALENDAR_MONTH_FORMAT)
			}
			EXTRA_FILTER_BY_YEARLY -> {
				requireView().dateFrom.setText(getCurrentDate(EXTRA_FILTER_BY_YEARLY))
				requireView().lblPeriodTitle.text = "Month"
				requireView().lblDate.text = getCurrentDate(EXTRA_CALENDAR_MONTH_FORMAT)
			}
			else -> {
				requireView().dateFrom.setText(getCurrentDate(EXTRA_CALENDAR_SLASH_FORMAT))
				requireView().lblPeriodTitle.text = "Time"
				requireView().lblDate.text = getCurrentDate(EXTRA_CALENDAR_MONTH_FORMAT)
			}
		}
	}

	fun attachActions() {
		requireView().containerViewMode.setOnClickListener {
			// The chart is built only when switching to it, so it starts from the current
			// profitValues.
			if (requireView().chart.visibility == View.VISIBLE) {
				requireView().chart.gone()
				requireView().recyclerSalesProfit.show()
				requireView().containerHeader.show()

				requireView().imgViewType.setImageResource(R.drawable.ic_chart)
				requireView().lblViewType.text = "Bar Graph"
            }
			else {
				requireView().chart.show()
				requireView().recyclerSalesProfit.gone()
				requireView().containerHeader.gone()

				setChart()

				requireView().imgViewType.setImageResource(R.drawable.ic_list)
				requireView().lblViewType.text = "List View"
			}
		}
        requireView().dateFrom.setOnClickListener {
            setCalendar()
        }
    }

	/**
	 * This list is shared by the observer and setChart. It holds either two entries (x=0 sales,
	 * x=1 profit) or none.
	 */
	val profitValues = ArrayList<BarEntry>()

	fun subscribeUi() {
		// Subscribe to observables
		viewModel.isLoading.observe(viewLifecycleOwner, Observer<Boolean> {

		})
		viewModel.message.observe(viewLifecycleOwner, Observer<String> {

		})
		viewModel.transactionList.observe(viewLifecycleOwner, Observer<SalesProfit> {
			// Update recyclerview
			adapter.updateList(it.data)

			// Create numeric formatter
			val number = NumberFormat.getInstance(Locale.US)
			// The parser uses the US locale, so comma thousands separators are accepted; for
			// example, "1,234.50" parses to 1234.5. Text that cannot be parsed makes parse throw.
			val nSales = number.parse(it.totalSales)
			val nProfit = number.parse(it.totalProfit)

			// Update bar chart values
			if (!it.data.isEmpty()) {
				// With an empty data list the chart has no bars, although the totals below are
				// still shown.
				profitValues.clear()
				profitValues.add(BarEntry(0f, nSales.toFloat()))
				profitValues.add(BarEntry(1f, nProfit.toFloat()))
			}
			else {
				profitValues.clear()
			}

			// A hidden chart is not redrawn here. The next toggle calls setChart with the updated
			// entries instead.
			if (requireView().chart.visibility == View.VISIBLE) setChart()

			// Set total sales and profit
			requireView().lblTotalSales.text = "₱ ${it.totalSales}"
			requireView().lblTotalProfit.text = "₱ ${it.totalProfit}"
		})
	}

	fun getCurrentDate(forDisplay: String) : String {

		val c = Calendar.getInstance()

		val date = c.time

		val pattern = when(forDisplay) {
			EXTRA_FILTER_BY_MONTHLY -> "MMMM"
			EXTRA_FILTER_BY_YEARLY -> "yyyy"
			EXTRA_CALENDAR_MONTH_FORMAT -> "MMMM dd yyyy"
			EXTRA_CALENDAR_DASH_FORMAT -> "yyyy-MM-dd"
			EXTRA_CALENDAR_SLASH_FORMAT -> "yyyy/MM/dd"
			else -> ""
		}

		// No locale is given, so the formatter uses the device default, and month names follow the
		// device language.
		val formatter = SimpleDateFormat(pattern)

		return formatter.format(date)
	}

	fun setChart() {
		// Configure chart
		requireView().chart.description.isEnabled = false
		requireView().chart.setMaxVisibleValueCount(60)
		requireView().chart.setPinchZoom(false)
		requireView().chart.setDrawBarShadow(false)
		requireView().chart.setDrawGridBackground(false)

		// Configure xaxis
		requireView().chart.xAxis.apply {
			// vertical grid lines
			position = XAxis.XAxisPosition.BOTTOM
			setDrawGridLines(false)
			granularity = 1f
			isGranularityEnabled = true
			// The labels at indices 0 and 1 line up with the sales and profit entries added in the
			// observer.
			valueFormatter = IndexAxisValueFormatter(arrayListOf(
				"BENTA",
				"KITA")
			)
		}

		// Configure y axis
		requireView().chart.axisLeft.apply {
			setDrawGridLines(false) // horizontal grid lines
		}

		// Set chart animation
		requireView().chart.animateY(1500)

		// Remove legend
		requireView().chart.legend.isEnabled = false

		// After the first call the existing data set is reused, with its values swapped and both
		// chart and data notified so that bounds are recomputed. The first call creates the data
		// set and fits the bars instead.
		if (requireView().chart.data != null && requireView().chart.data.dataSetCount > 0) {
			val set1 = requireView().chart.data.getDataSetByIndex(0) as BarDataSet
			set1.values = profitValues
			requireView().chart.data.notifyDataChanged()
			requireView().chart.notifyDataSetChanged()
			requireView().chart.invalidate()
		}
		else {
			val set1 = BarDataSet(profitValues, "Data Set")
			set1.setColors(*ColorTemplate.VORDIPLOM_COLORS)
			set1.setDrawValues(false)

			val dataSets = ArrayList<IBarDataSet>()
			dataSets.add(set1)

			val data = BarData(dataSets)
			requireView().chart.data = data
			requireView().chart.setFitBars(true)
			requireView().chart.invalidate()
		}
	}

	fun setCalendar() {
		val bundle = Bundle()
		// The callback is wrapped in a Serializable so that it can travel in the Bundle. Its
		// lambda is @Transient, so if the bundle is serialized and restored, onSet comes back null
		// and picking a date then does nothing.
		bundle.putSerializable("DatePickerFragment.EXTRA_CALLBACK", DateSetCallback { year, month, dayOfMonth ->
				// We have to convert the date first to dash format then convert it to proper format for user to view it
				val strDate = StringHelper.parseDate("MM dd yyyy",
					"yyyy-MM-dd",
					"${month + 1} ${dayOfMonth} ${year}"
				)

				// Only the shown text depends on the filter: the month name, the year or the dash
				// date.
				when(filter) {
					EXTRA_FILTER_BY_MONTHLY -> {
						requireView().dateFrom.setText(com.smart.one_ka_partner_app.utils.StringHelper.parseDate("yyyy-MM-dd",
							"MMMM",
							strDate
						))
					}
					EXTRA_FILTER_BY_YEARLY -> {
						requireView().dateFrom.setText(com.smart.one_ka_partner_app.utils.StringHelper.parseDate("yyyy-MM-dd",
							"yyyy",
							strDate
						))
					}
					else -> {
						requireView().dateFrom.setText(strDate)
					}
				}

				// The view model always receives the dash-format date, even when the field shows
				// only a month or a year.
				viewModel.getFilteredSalesProfit(filter, strDate)
		})

		bundle.putBoolean("DatePickerFragment.HAS_STYLE", false)

		datePickerFragment = DatePickerFragment()
		datePickerFragment.arguments = bundle

		val fm = fragmentManager

		// fragmentManager is null when the fragment is not attached, and in that case no dialog is
		// shown.
		if (fm != null) {
			datePickerFragment.show(fm, "DatePickerFragment")
		}

	}

	/**
	 * This class forwards the picker's onDateSet to the stored lambda, if one is present.
	 */
	private class DateSetCallback(
		@Transient private val onSet: ((Int, Int, Int) -> Unit)?
	) : DatePickerDialog.OnDateSetListener, Serializable {
		override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
			onSet?.invoke(year, month, dayOfMonth)
		}
	}

	companion object {
		/**
		 * This is the argument key that newInstance writes and onCreate reads.
		 */
		const val EXTRA_FILTERED_DATA = "SalesProfitFragment.EXTRA_DATA_PERIOD"

		const val EXTRA_FILTER_BY_DAILY = "daily"
		const val EXTRA_FILTER_BY_MONTHLY = "monthly"
		const val EXTRA_FILTER_BY_YEARLY = "yearly"

		const val EXTRA_CALENDAR_DASH_FORMAT = "dash"
		const val EXTRA_CALENDAR_SLASH_FORMAT = "slash"
		const val EXTRA_CALENDAR_MONTH_FORMAT = "month"

		/**
		 * filter should be one of the EXTRA_FILTER_BY constants. Any other value gets the
		 * daily-style UI.
		 */
		fun newInstance(filter: String) =
			SalesProfitFragment().apply {
				arguments = bundleOf(EXTRA_FILTERED_DATA to filter)
			}
	}
}
