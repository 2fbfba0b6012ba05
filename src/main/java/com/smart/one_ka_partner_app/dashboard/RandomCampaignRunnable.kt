/*
 * Picks one entry of the fragment's pop-up ads list at random and passes it to the promo view
 * model.
 */
package com.smart.one_ka_partner_app.dashboard

import java.util.Random

class RandomCampaignRunnable(private val outer: RandomCampaignObserver) : Runnable {

    override fun run() {

        val rand = Random()
        // The list must be non-empty, since nextInt(0) throws IllegalArgumentException.
        val randomElement = outer.outer.popUpAdsArrayList[rand.nextInt(outer.outer.popUpAdsArrayList.size)]

        outer.outer.promoPopUpViewModel.getTopUpConsentsV3(randomElement)

    }

}
