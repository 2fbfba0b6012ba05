/*
 * Shows mobile load providers as tappable logo buttons with a formatted brand name, and tracks
 * which one the user tapped. Each bind loads the logo through Glide with a circular crop and a
 * placeholder. It also logs an analytics event and attaches a click listener. The listener records
 * the provider's id and position, informs the callback and rebinds every row, so only the matching
 * row gets the enabled background. The getters read the stored position, so they are meant for use
 * after hasSelectedProvider reports a selection.
 */
package com.smart.one_ka_partner_app.eload.load

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Provider
import kotlinx.android.synthetic.main.item_eload_provider.view.*

class ProviderAdapter(private val context: Context, private val providers: List<Provider>, private val onSelectCallback: OnProviderSelectedCallback)
    : RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    // Both start at -1, meaning nothing is selected; the id decides highlighting during bind,
    // while the position indexes providers for the getters.
    private var selectedProviderId = -1
    private var selectedProviderPosition = -1
    private var recyclerView: RecyclerView? = null

    interface OnProviderSelectedCallback {
        fun onSelected(idx: Int)
    }

    fun hasSelectedProvider(): Boolean {
        // Relies on provider ids being positive, since the unselected value is -1.
        return selectedProviderId > 0
    }

    fun getSelectedProviderName(): String {
        // Precondition: a provider has been tapped; while the position is still -1, indexing the
        // list throws.
        return providers[selectedProviderPosition].details.name
    }

    fun getSelectedProvider(): Provider {
        return providers[selectedProviderPosition]
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate( R.layout.item_eload_provider, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Firebase Analytics SDK
        firebaseAnalytics = Firebase.analytics

        val provider = providers[position]

        // Compared by id rather than position, so the highlight follows whichever provider's id
        // was tapped.
        if (selectedProviderId == provider.id){
            holder.itemView.providerBtn.background = ContextCompat.getDrawable(context, R.drawable.mobile_providers_background_enabled)
        } else {
            holder.itemView.providerBtn.background = ContextCompat.getDrawable(context, R.drawable.mobile_providers_background_disabled)
        }

        val requestOptions = RequestOptions().apply {
            placeholder(R.drawable.placeholder_provider)
            error(R.drawable.placeholder_provider)
            circleCrop()
            diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        Glide.with(context)
            .load(provider.details.logo)
            .apply(requestOptions)
            .into(holder.itemView.providerBtn)

        // log the provider logo to Firebase Analytics
        firebaseAnalytics.logEvent("eload_providers_logo") {
            param("isSuccess", provider.details.logo.toString())
        }

        // capitalize first letter of each word to Provider's name
        // and replace characters/words
        // @example smart_prepaid to Smart Prepaid to Smart
        // @example pldt_home_dsl to PLDT Home Dsl
        // @example smart_bro to Smart Bro
        // @example tnt_international_roaming to TNT International Roaming
        val formattedProviderName = provider.details.name
            .replace("_", " ")
            .split(' ')
            .joinToString(" ") { it.capitalize() }
            .replace("smart prepaid", "Smart", true)
            .replace("tnt", "TNT", true)
            .replace("pldt", "PLDT", true)

        // The case-insensitive replacements match anywhere in the string, so for example tnt_load
        // becomes Tnt Load after capitalising and then TNT Load.
        holder.itemView.brandTV.text = formattedProviderName

        holder.itemView.providerBtn.setOnClickListener {
            selectedProviderId = provider.id
            // position is the one captured at bind time; notifyDataSetChanged rebinds all rows,
            // which refreshes both the captured positions and the backgrounds.
            selectedProviderPosition = position
            // The callback receives the provider's id, not its list index.
            onSelectCallback.onSelected(provider.id)
            this.notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return providers.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
