/*
 * Hosts the sell-goods screen: it sets the toolbar title and places one SellgoodsFragment in its
 * container. Both the toolbar back button and the system back action open NavigationActivity in a
 * fresh task instead of popping the back stack.
 */
package com.smart.one_ka_partner_app.dashboard.Sellgoods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R

class SellgoodsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sellgoods)
        init()
    }

    private fun init() {
        setToolbar()
        initializeFragment()
    }

    fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).setText("Sell Goods")
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@SellgoodsActivity, NavigationActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity in the task before
                // NavigationActivity starts, so going back from there does not return to this
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                this@SellgoodsActivity.startActivity(intent)
                this@SellgoodsActivity.finish()
                finish()
            }
        })
    }

    fun initializeFragment(){
        // After a recreation such as a rotation, the fragment manager restores the existing
        // fragment, so this check keeps a second one from being added.
        if (supportFragmentManager.findFragmentById(R.id.container_sell_goods) == null) {
            supportFragmentManager.beginTransaction().add(R.id.container_sell_goods, SellgoodsFragment()).commit()
        }
    }

    /**
     * Replaces the default back behaviour with the same navigation as the toolbar back button.
     */
    override fun onBackPressed() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        finish()

    }

}
