/*
 * Shows the merchant's payment QR code and lets the user save it to the gallery, print it or share
 * it. On creation the activity reads a stored QR id from SessionManager: if one exists it draws
 * the code from the stored id, name and location, otherwise it asks PaymayaRegViewModel for them
 * with the stored token. The view model's id, name and location LiveData are then observed in a
 * chain, each observer attaching the next, and the last one draws the code and saves all three
 * values so a later launch takes the stored path. The toolbar back and cancel buttons and the
 * system back key each restart NavigationActivity on a cleared task.
 */
package com.smart.one_ka_partner_app.paymaya

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProviders
import androidx.print.PrintHelper

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.FileProviderHelper
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_paymaya_q_r_code.*
import org.jetbrains.anko.startActivity

class PaymayaQRCode : AppCompatActivity()
{
    private lateinit var sessionManager: SessionManager
    private lateinit var progressDialog: MaterialDialog
    private lateinit var viewModel: PaymayaRegViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var profile: Profile
    private var USER_TOKEN = ""
    /**
     * Filled either from SessionManager in init or by the observer chain at the end of the class.
     * All three are joined into the QR payload, so all must be set before the code is drawn.
     */
    var QR_ID = ""
    var QR_NAME = ""
    var QR_LOCATION = ""
    /**
     * Built in init from the profile's first and last name and used to name the saved and shared
     * PNG, e.g. first "A" and last "B" give "A B-QRCode.png".
     */
    private var retailerName = ""

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_q_r_code)
        firebaseAnalytics = Firebase.analytics

        // setContentView must come first because these calls touch the synthetic views.
        // setupDialogs must run before subscribeUI, whose observers use the lateinit
        // progressDialog. init creates the lateinit viewModel that subscribeUI observes; since
        // LiveData keeps its latest value, results posted during init still reach those observers.
        setEvents()
        setToolbar()
        setupDialogs()
        init()
        subscribeUI()
    }

    private fun init()
    {
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser
        AccountManager.getAccount()
        retailerName = "${profile.firstName} ${profile.lastName}"

        QR_ID = SessionManager(this).keyPaymayaQrCodeID
        // An empty string is also blank, so this holds only for an empty id; a whitespace-only
        // stored id takes the stored-values branch.
        if (QR_ID.isEmpty() && QR_ID.isBlank())
        {
            val token = SessionManager(this).keyPaymayaToken
            // The result arrives through QrID, QrName and QrLocation, which the observers attached
            // in subscribeUI handle.
            viewModel.displayQRcode(token)
        }
        else
        {
            QR_NAME = SessionManager(this).keyPaymayaQrCodeName
            QR_LOCATION = SessionManager(this).keyPaymayaQrCodeLocation
            localQRCode()
            firebaseAnalytics.logEvent("paymaya_qrcode") {
                param("qr_name", QR_NAME)
                param("qr_id", QR_ID)
                param("isSuccess", "true")
            }
        }
    }

    fun subscribeUI()
    {
        // A null value matches neither branch, so the dialog is left as it is.
        viewModel.authProcessing.observe(this, androidx.lifecycle.Observer { isLoading ->
            when (isLoading)
            {
                true -> progressDialog.show()
                false -> progressDialog.dismiss()
            }
        })

        // Starts the chain: the id observer attaches the name observer, which attaches the
        // location observer that finally draws the code.
        viewModel.QrID.observe(this, QrIdObserver(this))

        // Only true opens LoginPaymaya with the QR code flag; this activity stays on the back
        // stack.
        viewModel.isLoginPaymaya.observe(this, androidx.lifecycle.Observer { isSuccess ->
            if (isSuccess == true)
            {
                startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_QR_CODE)
            }
        })

        // A message also dismisses the loading dialog, so a failure reported here does not leave
        // the user blocked.
        viewModel.toastMessage.observe(this, androidx.lifecycle.Observer { toastMessage ->
            toastMessage?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                progressDialog.dismiss()
            }
        })
    }

    private fun setupDialogs()
    {
        // Indeterminate and not cancelable, so it closes only through the authProcessing or
        // toastMessage observers.
        progressDialog = MaterialDialog.Builder(this)
            .title("Loading")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun setToolbar()
    {
        toolbarTitle.text = "QR Code"
        toolbarCancel.visibility = View.VISIBLE
        // The back and cancel buttons do the same thing: return to NavigationActivity with the
        // task cleared, so this screen cannot be reached again with back.
        toolbarBack.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                val i = Intent(this@PaymayaQRCode, NavigationActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            }
        })

        toolbarCancel.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                val i = Intent(this@PaymayaQRCode, NavigationActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)
                finish()
            }
        })

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)));

        // Window.statusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    /**
     * Draws the code from the values restored in init. For id "1", name "N" and location "L" the
     * payload is a newline followed by {"m": {"v": "1","n": "N","t": "L"}}, the same format the
     * location observer builds.
     */
    private fun localQRCode()
    {
        // QR payload: merchant id, name and location as JSON
        val bmp = generateQRCode("\n{\"m\": {\"v\": \"$QR_ID\",\"n\": \"$QR_NAME\",\"t\": \"$QR_LOCATION\"}}")

        imgQrcode.setImageBitmap(bmp)
        qrMerchant.text = QR_LOCATION
        qrName.text = QR_NAME
    }

    private fun setEvents()
    {
        // Opens the share sheet over a darkened backdrop; tapping the backdrop or btnExit hides
        // both again.
        BtnSendReqMoney.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                darken.visibility = View.VISIBLE
                shareLayout.visibility = View.VISIBLE
            }
        })

        darken.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                shareLayout.visibility = View.GONE
                darken.visibility = View.GONE
            }
        })

        btnExit.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                shareLayout.visibility = View.GONE
                darken.visibility = View.GONE
            }
        })

        layoutSave.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Saving goes through the permission check, which calls saveToGallery directly
                // when write access is already granted.
                checkWriteExternalPermission()

            }

        })

        layoutPrint.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                val printHelper = PrintHelper(this@PaymayaQRCode)
                printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
                // setImageBitmap gives the view a BitmapDrawable, which this cast relies on.
                val bitmap = (imgQrcode.drawable as BitmapDrawable).bitmap
                printHelper.printBitmap("Print QR code", bitmap)
            }
        })

        layoutShare.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // FileProviderHelper keeps its state in fields: the name is set here, storeImage
                // writes the screenshot, and the stored file is read back from the helper, so
                // these steps must stay in this order.
                FileProviderHelper.imageFileName = "$retailerName-${"QRCode"}.png"
                val bitmap: Bitmap? = FileProviderHelper.getScreenShot(imgQrcode)

                if (bitmap != null)
                {
                    FileProviderHelper.storeImage(bitmap, this@PaymayaQRCode)
                }

                val file = FileProviderHelper.file

                if (file != null)
                {
                    // The authority is the package name plus ".provider" and must match the
                    // FileProvider the app declares, or getUriForFile throws.
                    val apkURI: Uri =
                        FileProvider.getUriForFile(this@PaymayaQRCode.applicationContext, this@PaymayaQRCode.packageName + ".provider", file)

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI)
                    shareIntent.type = "image/png"
                    startActivity(Intent.createChooser(shareIntent, "Share image via"))
                }
            }
        })
    }

    /**
     * Encodes the text into a 200 by 200 bit matrix and copies each cell into the bitmap as a
     * black or white pixel, 40,000 setPixel calls in all. If encoding throws WriterException, the
     * new bitmap is returned as created, fully transparent.
     */
    fun generateQRCode(textToShowWhenScan: String): Bitmap
    {
        var bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        val codeWriter = MultiFormatWriter()

        try
        {
            val bitMatrix = codeWriter.encode(textToShowWhenScan, BarcodeFormat.QR_CODE, 200, 200)
            for (x in 0 until 200)
            {
                for (y in 0 until 200)
                {
                    bmp.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
        }
        catch (e: WriterException)
        {
        }
        return bmp
    }

    private fun saveToGallery()
    {
        //GET BITMAP FROM IMAGEVIEW
        val bitmap = (imgQrcode.drawable).toBitmap()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // From Q on, the image is inserted through MediaStore into the shared Pictures
            // directory, which needs no storage permission. Older versions write the file directly.
            val values = ContentValues()
            // Uses the same file name as the share action.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "$retailerName-${"QRCode"}.png")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/QrCode")
            // If the insert or the stream fails, the method returns without a toast.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
            val fos = contentResolver.openOutputStream(uri) ?: return
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            Toast.makeText(this, "image saved", Toast.LENGTH_SHORT).show()
        }
        else
        {
            // Before Q the PNG goes straight into Pictures/QrCode; a file with the same name is
            // overwritten, since FileOutputStream truncates it.
            val imagesDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/QrCode")
            if (!imagesDir.exists())
            {
                if (!imagesDir.mkdirs())
                {
                    imagesDir.mkdirs()
                }
            }

            val file = File(imagesDir, "$retailerName-${"QRCode"}.png")
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            Toast.makeText(this, "image saved", Toast.LENGTH_SHORT).show()
            // Asks the media scanner to index the new file so it shows up in the gallery.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(file)
            sendBroadcast(intent)
        }


    }

    private fun checkReadExternalPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 200)
            }
            else
            {
                saveToGallery()
            }
        }
        else
        {
            saveToGallery()
        }
    }

    private fun checkWriteExternalPermission()
    {
        // Only write access is checked, but write, read and media-location access are all
        // requested together when it is missing.
        val permission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION
            )

            // Request code 786 is what onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, permissions, 786)
        }
        else
        {
            saveToGallery()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode)
        {
            786 ->
            {
                // Only the first result, for WRITE_EXTERNAL_STORAGE, is tested. On grant the check
                // runs again, now finds the permission and saves.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    checkWriteExternalPermission()
                }
                else
                {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show()
                }
                return
            }
        }
    }

    /**
     * Same as the toolbar buttons: back always leads to NavigationActivity instead of the previous
     * screen.
     */
    override fun onBackPressed()
    {
        val i = Intent(this, NavigationActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        finish()
    }

    /**
     * A nested class holding the activity explicitly; Kotlin lets it reach the activity's private
     * viewModel and firebaseAnalytics. A null id is ignored and the chain does not continue.
     */
    private class QrIdObserver(private val activity: PaymayaQRCode) : androidx.lifecycle.Observer<String>
    {
        override fun onChanged(t: String?)
        {
            t?.let {
                activity.QR_ID = t
                activity.viewModel.QrName.observe(activity, QrNameObserver(activity))
            }
        }
    }

    /**
     * Stores the name, then attaches an observer on QrLocation, the last link of the chain.
     */
    private class QrNameObserver(private val activity: PaymayaQRCode) : androidx.lifecycle.Observer<String>
    {
        override fun onChanged(t: String?)
        {
            t?.let {
                activity.QR_NAME = t
                activity.viewModel.QrLocation.observe(activity, object : androidx.lifecycle.Observer<String>
                {
                    override fun onChanged(t: String?)
                    {
                        t?.let {
                            activity.QR_LOCATION = t
                            // Builds the same payload as localQRCode, now from the values just
                            // delivered by the view model.
                            val bmp = activity.generateQRCode("\n{\"m\": {\"v\": \"${activity.QR_ID}\",\"n\": \"${activity.QR_NAME}\",\"t\": \"${activity.QR_LOCATION}\"}}")
                            activity.imgQrcode.setImageBitmap(bmp)
                            activity.qrMerchant.text = activity.QR_LOCATION
                            activity.qrName.text = activity.QR_NAME

                            // Storing the three values makes the next onCreate find a non-empty id
                            // and draw the code locally without asking the view model.
                            SessionManager(activity).keyPaymayaQrCodeID = activity.QR_ID
                            SessionManager(activity).keyPaymayaQrCodeName = activity.QR_NAME
                            SessionManager(activity).keyPaymayaQrCodeLocation = activity.QR_LOCATION

                            activity.firebaseAnalytics.logEvent("paymaya_qrcode") {
                                param("isSucess", "true")
                            }
                        }
                    }
                })
            }
        }
    }
}
