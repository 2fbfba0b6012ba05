/*
 * Hosts the sales inventory screens in one fragment container and adds a camera barcode scanner
 * shown in a dialog. onCreate picks the first fragment from intent extras, wires the toolbar
 * buttons, builds the scanner dialog and then asks for the camera permission. The scanner and its
 * dialog are created once in codeScanner() and shared by the click handlers, onResume and onPause,
 * so that method must run before any of those use them. Back navigation depends on a fragment tag
 * that outside code stores through setFragmentTag.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R

import kotlinx.android.synthetic.main.activity_sales_inventory.*

import org.jetbrains.anko.runOnUiThread

class SalesInventoryActivity : AppCompatActivity() {

    private lateinit var codeScanner: CodeScanner
    private lateinit var barcodedialog: MaterialDialog


    /**
     * Holds TAG_FRAGMENT_MAIN or TAG_FRAGMENT_DETAILS once setFragmentTag is called. Until then it
     * is 0, which onBackPressed handles in its else branch.
     */
    private var currentFragment: Int = 0

    companion object {
        const val TAG_FRAGMENT_MAIN = 1001
        const val TAG_FRAGMENT_DETAILS = 1002
        const val EXTRA_FRAGMENT_TAG = "SalesInventoryActivity.EXTRA_FRAGMENT_TAG"
        const val EXTRA_SELL_GOODS_DATA = "SalesInventoryActivity.EXTRA_SELL_GOODS_DATA"
        const val EXTRA_SELL_GOODS_SCAN_TAG = "SalesInventoryActivity.EXTRA_SELL_GOODS_SCAN_TAG"

    }

    /**
     * The safe casts give null when the extra is missing or has another type, and a null value
     * sends initializeFragment to its default catalog branch.
     */
    private val extraFragmentTag: Int? by lazy { intent?.extras?.get(EXTRA_FRAGMENT_TAG) as? Int }
    private val extraSellGoodsData: String? by lazy { intent?.extras?.get(EXTRA_SELL_GOODS_DATA) as? String }
    private val extraSellGoodsScanTag: Int? by lazy {
        intent?.extras?.get(
            EXTRA_SELL_GOODS_SCAN_TAG
        ) as? Int
    }

    /**
     * setContentView must come first because init and onClick reach the layout's views through
     * synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_inventory)
        init()
        onClick()
        codeScanner()
        checkPermissionAndOpenCamera()

    }

    /**
     * The extra storage and media permissions are requested only together with the camera, and
     * only when the camera permission is denied. The request code is 5, which
     * onRequestPermissionsResult matches.
     */
    private fun checkPermissionAndOpenCamera() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {

            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION
                ), 5
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {

            // Only the first result is checked, which is the camera because it comes first in the
            // requested array.
            5 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    private fun init() {
        initializeFragment()
    }

    /**
     * The toolbar back button goes through onBackPressed, so it follows the same tag-based routing
     * as the system back key.
     */
    fun setToolbar() {
        toolbarTitlecatalog.text = "Product Catalog"
        toolbarBackcatalog.setOnClickListener {
            onBackPressed()
        }

    }

    fun setToolbarVisible() {
        appBarLayoutCatalog.visibility = View.VISIBLE
    }

    fun setToolbarGone() {
        appBarLayoutCatalog.visibility = View.GONE
    }


    /**
     * Nothing in this class sets currentFragment except this method, so back routing depends
     * entirely on its callers.
     */
    fun setFragmentTag(fragmentTag: Int) {
        currentFragment = fragmentTag
    }

    /**
     * For example, an extra of 1002 opens the details fragment with the goods arguments. An extra
     * of 1001, a missing extra or any other value opens the catalog list.
     */
    fun initializeFragment() {
        setToolbar()
        when (extraFragmentTag) {
            TAG_FRAGMENT_MAIN -> {
                supportFragmentManager.beginTransaction()
                    .add(R.id.container_sales_inventory, ItemCatalogFragment())
                    .commit()
            }

            TAG_FRAGMENT_DETAILS -> {
                // The extras are copied under keys prefixed with ItemCatalogDetailsFragment. The
                // scan tag extra has to be present, because the !! throws when it is null.
                var fregment: ItemCatalogDetailsFragment? = ItemCatalogDetailsFragment()
                val bundle = Bundle()
                bundle?.putString("ItemCatalogDetailsFragment.EXTRA_SELL_GOODS_DATA", extraSellGoodsData)
                bundle?.putInt(
                    "ItemCatalogDetailsFragment.EXTRA_SELL_GOODS_SCAN_TAG",
                    extraSellGoodsScanTag!!
                )
                fregment!!.arguments = bundle

                supportFragmentManager.beginTransaction()
                    .add(R.id.container_sales_inventory, fregment)
                    .commit()
            }

            else -> {
                supportFragmentManager.beginTransaction()
                    .add(R.id.container_sales_inventory, ItemCatalogFragment())
                    .commit()
            }
        }


    }

    /**
     * With ScanMode.SINGLE, decoding stops after one result, so each press of the scan button
     * restarts the preview. The add button opens a details fragment with no arguments.
     */
    fun onClick() {
        toolbarScan.setOnClickListener {
            barcodedialog.show()
            codeScanner.startPreview()

        }
        toolbarAdd.setOnClickListener {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_sales_inventory, ItemCatalogDetailsFragment())
                .commit()
        }
    }

    /**
     * The scanner is bound to the view inside the dialog's custom layout. Dismissing the dialog in
     * any way releases the camera.
     */
    fun codeScanner() {
        barcodedialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_qrscanner, false)
            .cancelable(true)
            .build()

        val scannerView = barcodedialog.findViewById<CodeScannerView>(R.id.scanner_view)
        codeScanner = CodeScanner(this, scannerView)
        barcodedialog.setOnDismissListener { codeScanner.releaseResources() }
        codeScanner.apply {
            camera = CodeScanner.CAMERA_BACK
            formats = CodeScanner.ALL_FORMATS
            autoFocusMode = AutoFocusMode.SAFE
            scanMode = ScanMode.SINGLE
            isAutoFocusEnabled = true
            isFlashEnabled = false
            decodeCallback = DecodeCallback {
                // The work is posted to the UI thread because the dialog and fragment transactions
                // have to be handled there. The scanned text is only shown as a toast and is not
                // passed to the details fragment.
                applicationContext.runOnUiThread {
                    Toast.makeText(this, it.text.toString(), Toast.LENGTH_SHORT)
                        .show()
                    barcodedialog.dismiss()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container_sales_inventory, ItemCatalogDetailsFragment())
                        .commit()
                }

            }
            errorCallback = ErrorCallback {
                applicationContext.runOnUiThread {
                    Log.v("error:", " " + it.message)
                    // Dismissing the dialog here also releases the scanner through the dismiss
                    // listener.
                    barcodedialog.dismiss()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause releases the camera, so the preview is restarted only if the dialog is still
        // open when the activity returns.
        if (barcodedialog.isShowing) {
            codeScanner.startPreview()
        }
    }

    override fun onPause() {
        // Resources are released before super.onPause so that the camera is freed every time the
        // activity leaves the foreground.
        codeScanner.releaseResources()
        super.onPause()
    }

    /**
     * With the details tag, the activity swaps back to the catalog list. With the main tag or any
     * other value, it relaunches NavigationActivity.
     */
    override fun onBackPressed() {
        when (currentFragment) {

            TAG_FRAGMENT_MAIN -> {
                val intent = Intent(this, NavigationActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the current task, so NavigationActivity
                // becomes its root and pressing back there cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }

            TAG_FRAGMENT_DETAILS -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container_sales_inventory, ItemCatalogFragment())
                    .commit()
                setToolbar()
            }
            else -> {
                val intent = Intent(this, NavigationActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
        }


    }


}
