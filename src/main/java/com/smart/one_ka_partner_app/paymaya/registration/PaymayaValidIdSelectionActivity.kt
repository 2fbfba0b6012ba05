/*
 * Lets the user pick one valid ID type before the camera step of Paymaya registration. onCreate
 * sets up the toolbar and listeners, creates the view model, subscribes to its LiveData, and then
 * asks it to load the IDs. When ValidID delivers a list, a radio group is rebuilt from it and
 * shown in place of the RecyclerView and the progress bar. The checked button's tag and text are
 * kept as the selected type and name. The camera button saves them through PaymayaRegManager and
 * then opens PaymayaValidIDActivity.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.PrimaryListDetails
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager

import org.jetbrains.anko.startActivity

class PaymayaValidIdSelectionActivity : AppCompatActivity() {
    private lateinit var viewModel: PaymayaRegViewModel
    private var idList: MutableList<PrimaryListDetails> = mutableListOf()
    private var adapter: PaymayaValidIDAdapter? = null
    private var VERIFICATION_ID: String = ""
    private var validIDAdapter: ValidIDPaymayaAdapter? = null
    private lateinit var firebaseAnalytics : FirebaseAnalytics
    /**
     * Filled only by the radio group listener. While the name is blank, the camera button refuses
     * to continue.
     */
    private var SelectedIDname: String =""
    private var SelectedIDtype: String =""
    /**
     * Read from the intent in setToolbar; it decides which screen the back arrow opens.
     */
    private var isFromPaymayaReviewDetailsActivity:Boolean=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_valid_id_selection)

        setToolbar()
        setEvents()
        // init creates viewModel, which is lateinit, so subscreibeUI and loadValidID must stay
        // after this call.
        init()
        subscreibeUI()
        viewModel.loadValidID()
        firebaseAnalytics=Firebase.analytics
    }

    private fun setToolbar() {
        // This defaults to false when the extra is absent, and the back arrow then opens
        // PaymayaAddressActivity.
        this.isFromPaymayaReviewDetailsActivity = intent.getBooleanExtra("PaymayaValidIDActivity.PaymayaReviewDetails", false)

        val titleText = findViewById<TextView>(R.id.toolbarTitle)
        titleText.setText("Valid ID")

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(isFromPaymayaReviewDetailsActivity)
                    // Back starts the chosen screen anew instead of finishing this activity.
                    startActivity<PaymayaReviewDetailsActivity>()
                else
                    startActivity<PaymayaAddressActivity>()
            }
        })

        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@PaymayaValidIdSelectionActivity, NavigationActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the current task, so cancel leaves
                // NavigationActivity as the only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                this@PaymayaValidIdSelectionActivity.finish()
            }
        })

        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                getResources().getColor(
                    R.color.colorPaymayaGreen
                )
            )
        )

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = getWindow()
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPaymayaGreen))
        }
    }


    private fun init() {
        // The loading indicator stays visible until reloadValidIDList hides it.
        findViewById<LinearLayout>(R.id.paymaya_valid_id_selection_ll_progressBar).visibility = View.VISIBLE
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)

        findViewById<RecyclerView>(R.id.list_item).layoutManager = LinearLayoutManager(this)
        adapter = PaymayaValidIDAdapter(
            idList
        )
        findViewById<RecyclerView>(R.id.list_item).addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager.HORIZONTAL
            )
        )
    }

    /**
     * The most recently checked button, set by the checked-change listener.
     */
    var radioButton: RadioButton? = null

    // Builds the ID choices as radio buttons separated by dividers, then swaps the list for the radio group.
    private fun reloadValidIDList(idList: List<PrimaryListDetails>) {

        // Clearing first keeps a repeated ValidID emission from stacking duplicate buttons.
        findViewById<RadioGroup>(R.id.radioGrpID).removeAllViews()

        // Each entry adds a divider and then a button, and one closing divider follows the loop.
        // For example, 3 IDs give 7 children: divider, button, divider, button, divider, button,
        // divider.
        for (li in idList) {

            val idStr = "Valid ID - Name: ${li.name} / Type: ${li.type} "
            println(idStr)
            val inflater = (this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            var dividerView  = inflater.inflate(R.layout.item_paymaya_validid_divider, null);
            findViewById<RadioGroup>(R.id.radioGrpID).addView(dividerView)

            // No id is set here, so RadioGroup assigns a generated id when the button is added.
            // The checked-change listener later looks the button up by that id.
            val rb = RadioButton(this)
            // The type goes in the tag and the name in the text; setEvents reads both back when
            // the button is checked.
            rb.tag= li.type
            rb.text = li.name
            rb.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Right-to-left direction places the radio circle at the far end of the full-width
                // row, after the label.
                rb.layoutDirection= View.LAYOUT_DIRECTION_RTL
            }
            findViewById<RadioGroup>(R.id.radioGrpID).addView(rb)

        }

        val inflaterBtm = (this.getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        var dividerViewBtm  = inflaterBtm.inflate(R.layout.item_paymaya_validid_divider, null);
        findViewById<RadioGroup>(R.id.radioGrpID).addView(dividerViewBtm)

        // The radio group replaces both the RecyclerView and the loading indicator.
        findViewById<RecyclerView>(R.id.list_item).visibility = View.GONE
        findViewById<RadioGroup>(R.id.radioGrpID).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.paymaya_valid_id_selection_ll_progressBar).visibility = View.GONE

    }

    private fun setEvents() {

        findViewById<RadioGroup>(R.id.radioGrpID).setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            radioButton = findViewById<View>(checkedId) as RadioButton
            SelectedIDtype=radioButton!!.tag.toString()
            SelectedIDname= radioButton!!.text.toString()
        })

        findViewById<Button>(R.id.BtnShowCamera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The name stays empty until a button is checked, so the user cannot move on
                // without a choice.
                if (SelectedIDname.isBlank()) {

                    Toast.makeText(
                        this@PaymayaValidIdSelectionActivity,
                        "Please select an ID first",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The manager is initialised with this context before the type and name are
                    // saved.
                    PaymayaRegManager.init(this@PaymayaValidIdSelectionActivity)
                    PaymayaRegManager.saveIdType(SelectedIDtype)
                    PaymayaRegManager.saveIdTypeName(SelectedIDname)
                    // Logs a successful ID selection with the isSucess parameter set to "true".
                    firebaseAnalytics.logEvent("paymaya_idselection") {
                        param("isSucess", "true")
                    }
                    startActivity<PaymayaValidIDActivity>()
                }
            }
        })


    }


    private fun subscreibeUI() {
        // Each non-null message is shown as a toast and also logged as a failed-selection event.
        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                firebaseAnalytics.logEvent("paymaya_idselectionFailed") { }
            }
        })

        // Each non-null list rebuilds the radio buttons through reloadValidIDList.
        viewModel.ValidID.observe(this, Observer {
            it?.let {
                reloadValidIDList(it)
            }
        })

    }


}
