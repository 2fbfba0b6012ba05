/*
 * Gives activities shared helpers for fragment transactions, hiding the keyboard and restarting.
 * The three fragment helpers differ in add versus replace, back stack use and animation. Callers
 * pass the container view id and the fragment to show.
 */
package com.smart.one_ka_partner_app

import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class BaseActivity : AppCompatActivity() {

    fun initialFragment(id: Int, fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(id, fragment)
        transaction.commit()
    }

    fun switchFragment(id: Int, fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }


    fun slideFragment(id: Int, fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        transaction.replace(id, fragment)
        transaction.addToBackStack(null)
        // Unlike a plain commit, this doesn't throw once state is saved, but the transaction can
        // then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    fun closeSoftKeyboard() {
        val view: View? = currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Restarts using the same intent that launched this activity.
     */
    fun refreshActivity() {
        finish()
        startActivity(intent)
    }

}
