/*
 * Displays the registration details saved in PaymayaRegManager as a read-only summary, along with
 * the front and back ID photos, and submits those details through PaymayaRegViewModel. During
 * onCreate, init reads each stored value into the text views and reformats the dates. When the
 * address flag is "checked", it copies the present address into the permanent-address keys. It
 * then decodes the ID images from external storage, downsampling them and rotating them to match
 * their EXIF orientation. The next button sends the stored values, not the displayed text, to
 * registerReviewDetailsV2. LiveData observers then drive the shared progress dialog, toasts, an
 * analytics event and navigation to the summary screen. setupDialogs runs before subscribeUI so
 * that progressDialog is initialised before any observer can fire.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.RegisterReviewDetails
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_paymaya_review_details.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PaymayaReviewDetailsActivity : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var viewModel: PaymayaRegViewModel
    lateinit var progressDialog: MaterialDialog
    private lateinit var progressVideoDialog: MaterialDialog

    /**
     * Read from PaymayaRegManager in init; it is the first argument of the submit request and of
     * the video upload.
     */
    private var VERIFICATION_ID: String = ""
    private var idfrontprimary : String = ""
    private var idbackprimary : String = ""
    private var liveness : String = ""
    private var idfrontsecondary : String = ""
    private var idbacksecondary : String = ""
    private var SelectedIDname: String = ""
    /**
     * Set by the video_upload_resource_link observer whenever the view model posts a non-null
     * link.
     */
    private var uploadvideoresourcelink : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_review_details)
        init()
    }


    /**
     * The steps are ordered: setupDialogs must assign the lateinit progressDialog before
     * subscribeUI attaches the observers that show and dismiss it.
     */
    private fun init(){
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        PaymayaRegManager.init(this)
        VERIFICATION_ID = PaymayaRegManager.getVerificationID().toString()

        SessionManager(this)

        setEvents()
        setToolbar()
        setupDialogs()
        subscribeUI()

        firebaseAnalytics = Firebase.analytics

        PaymayaRegManager.init(this)
        txtFname.text = PaymayaRegManager.getFirstName().toString()
        txtMname.text = PaymayaRegManager.getMiddleName().toString()
        txtLname.text = PaymayaRegManager.getLastName().toString()

        var bdate = PaymayaRegManager.getBdate().toString()

        // The stored birth date has the form yyyy-MM-dd and is shown with the full month name, a
        // two-digit day and the year. If parsing fails, the exception is swallowed and txtBdate
        // keeps its layout text.
        if(bdate.isNotEmpty() || !bdate.isBlank()){
            try{
                val inputper = SimpleDateFormat("yyyy-MM-dd")
                val birthDate:Date = inputper.parse(PaymayaRegManager.getBdate().toString())
                var formattedBirthDate:String = SimpleDateFormat("MMMM dd, yyyy").format(birthDate)
                txtBdate.text = formattedBirthDate
            }catch (ex:Exception){}
        }


        txtPlaceOfBirth.text = PaymayaRegManager.getPlaceBirth().toString()
        txtCountry.text = PaymayaRegManager.getNameBirthCountry().toString()
        txtNationality.text = PaymayaRegManager.getNameNationality().toString()
        txtSourceOfFunds.text = PaymayaRegManager.getSourceFunds().toString()
        txtNatureWork.text = PaymayaRegManager.getWork().toString()
        txtPrimaryAddress.text = PaymayaRegManager.getPrimaryAddress().toString()
        txtSecondaryAddress.text = PaymayaRegManager.getSecondaryAddress().toString()
        txtBarangay.text = PaymayaRegManager.getBrgy().toString()
        txtCityAddress.text = PaymayaRegManager.getCity().toString()
        txtProvinceAddress.text = PaymayaRegManager.getProvince().toString()
        txtCountryAddress.text = PaymayaRegManager.getNamePresentCountry().toString()
        txtZipCodeAddress.text = PaymayaRegManager.getZipCode().toString()
        // When the flag is "checked", the permanent-address keys are overwritten with the
        // present-address values. The submit handler reads only the permanent keys, so it then
        // sends the same address twice. The country value comes from getCountryAds rather than
        // from the display name.
        if(PaymayaRegManager.getCheckedValueAddress().toString() == "checked"){
            txtPermanentAddress.text = "Same as present address"
            PaymayaRegManager.savePermanentAddress(PaymayaRegManager.getPrimaryAddress().toString())
            PaymayaRegManager.savePermanentBrgy(PaymayaRegManager.getBrgy().toString())
            PaymayaRegManager.savePermanentCity(PaymayaRegManager.getCity().toString())
            PaymayaRegManager.savePermanentState(PaymayaRegManager.getProvince().toString())
            PaymayaRegManager.savePermanentZipCode(PaymayaRegManager.getZipCode().toString())
            PaymayaRegManager.savePermanentCountry(PaymayaRegManager.getCountryAds().toString())
        }else{
            // Otherwise the six stored permanent-address parts are joined with single spaces. The
            // display uses the country name, while the submit handler sends getPermanentCountry.
            txtPermanentAddress.text =
                PaymayaRegManager.getPermanentAddress() + " " +
                        PaymayaRegManager.getPermanentBrgy() + " " +
                        PaymayaRegManager.getPermanentCity() + " " +
                        PaymayaRegManager.getPermanentState() + " " +
                        PaymayaRegManager.getPermanentZipCode() + " " +
                        PaymayaRegManager.getNamePermamentCountry()
        }
        // SelectedIDname holds the stored ID type value, while the text view shows the separate
        // display name from getIdTypeName.
        SelectedIDname = PaymayaRegManager.getIdType().toString()
        txtIDType.text = PaymayaRegManager.getIdTypeName().toString()
        txtSelectIDNumber.text = PaymayaRegManager.getIDnumber().toString()
        // "2025-11-11" marks an ID without an expiry date
        if(PaymayaRegManager.getIdexpDate() == "2025-11-11") {
            txtIDexpDate.text = "none"
        } else {
            // The stored expiry uses the same yyyy-MM-dd to long-month reformatting as the birth
            // date. A parse failure leaves txtIDexpDate unchanged.
            try {
                val inputper = SimpleDateFormat("yyyy-MM-dd")
                val expiryDate: Date = inputper.parse(PaymayaRegManager.getIdexpDate().toString())
                val formattedExpiryDate: String = SimpleDateFormat("MMMM dd, yyyy").format(expiryDate)
                txtIDexpDate.text = formattedExpiryDate
            } catch (ex: Exception) {
            }
        }

        PaymayaRegManager.init(this)
        // On API 29 and above, the photos are read from the app-specific Pictures directory. Below
        // that, they come from the shared public Pictures directory. In both cases they live in a
        // PaymayaValidId folder, named with the stored timestamp followed by FrontIdPic.jpg or
        // BackIdPic.jpg.
        if(Build.VERSION.SDK_INT>=29){
            var paymayaValidIdDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/PaymayaValidId")

            var frontIDpic = File(paymayaValidIdDir.toString() + "/"+PaymayaRegManager.getFrontidtimestamp()+"FrontIdPic.jpg")
            var backIDpic = File(paymayaValidIdDir.toString() + "/"+PaymayaRegManager.getBackidtimestamp()+"BackIdPic.jpg")

            var frontBitmap = BitmapFactory.decodeFile(frontIDpic.absolutePath)
            var backBitmap = BitmapFactory.decodeFile(backIDpic.absolutePath)
            // Display goes through setPicFront and setPicBack, which decode the files themselves
            // with sampling and rotation applied.
            setPicFront(imgFrontIDpic, frontIDpic.absolutePath)
            setPicBack(imgBackIDpic, backIDpic.absolutePath)
        }else{
            var paymayaValidIdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            var frontIDpic = File(paymayaValidIdDir.toString() + "/PaymayaValidId/"+PaymayaRegManager.getFrontidtimestamp()+"FrontIdPic.jpg")
            var backIDpic = File(paymayaValidIdDir.toString() + "/PaymayaValidId/"+PaymayaRegManager.getBackidtimestamp()+"BackIdPic.jpg")
            var frontBitmap = BitmapFactory.decodeFile(frontIDpic.absolutePath)
            var backBitmap = BitmapFactory.decodeFile(backIDpic.absolutePath)
            setPicFront(imgFrontIDpic, frontIDpic.absolutePath)
            setPicBack(imgBackIDpic, backIDpic.absolutePath)

        }
    }

    /**
     * Decodes the file twice. The first pass reads only the dimensions (inJustDecodeBounds), and
     * the second decodes at a reduced size. The result is then rotated by the EXIF angle from
     * getRotationFront, and the image view is left untouched when decoding returns null.
     */
    private fun setPicFront(imageView: ImageView, currentPhotoPath : String){
        // Get the dimensions of the View
        val targetW: Int = imageView.width
        val targetH: Int = imageView.height

        val bmOptions = BitmapFactory.Options().apply {
            // Get the dimensions of the bitmap
            inJustDecodeBounds = true

            BitmapFactory.decodeFile(currentPhotoPath, this)

            val photoW: Int = outWidth
            val photoH: Int = outHeight

            // Determine how much to scale down the image
            val scaleFactor: Int = if (targetW > 0 && targetH > 0) {
                Math.max(photoW / targetW, photoH / targetH)
            } else {
                2
            }

            // Decode the image file into a Bitmap sized to fill the view
            inJustDecodeBounds = false
            inSampleSize = scaleFactor
            inPurgeable = true
        }
        val matrix = Matrix()
        matrix.postRotate(getRotationFront(currentPhotoPath))
        val oldBmp = BitmapFactory.decodeFile(currentPhotoPath, bmOptions) ?: return
        // A 90 or 270 degree rotation swaps the bitmap's width and height in the copy.
        val bmp = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.width, oldBmp.height, matrix, false)
        imageView.setImageBitmap(bmp)
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle. Only the three plain rotation values
     * produce 90, 180 or 270. Normal, mirrored or missing tags give 0, and so does an unreadable
     * file, through the catch.
     */
    private fun getRotationFront(currentPhotoPath: String): Float {
        try {
            val ei = ExifInterface(currentPhotoPath)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    return 90f
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    return 180f
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    return 270f
                }
            }
        } catch (e: Exception) {
            return 0f
        }
        return 0f
    }

    /**
     * Works the same way as setPicFront: a bounds-only decode, a sample size derived from the view
     * size (or 2 before layout), then a decode rotated by getRotationBack. It returns without
     * change if the file cannot be decoded.
     */
    private fun setPicBack(imageView: ImageView, currentPhotoPath: String) {
        // Get the dimensions of the View
        val targetW: Int = imageView.width
        val targetH: Int = imageView.height

        val bmOptions = BitmapFactory.Options().apply {
            // Get the dimensions of the bitmap
            inJustDecodeBounds = true

            BitmapFactory.decodeFile(currentPhotoPath, this)

            val photoW: Int = outWidth
            val photoH: Int = outHeight

            // Determine how much to scale down the image
            val scaleFactor: Int = if (targetW > 0 && targetH > 0) {
                Math.max(photoW / targetW, photoH / targetH)
            } else {
                2
            }

            // Decode the image file into a Bitmap sized to fill the view
            inJustDecodeBounds = false
            inSampleSize = scaleFactor
            inPurgeable = true
        }
        val matrix = Matrix()
        matrix.postRotate(getRotationBack(currentPhotoPath))
        val oldBmp = BitmapFactory.decodeFile(currentPhotoPath, bmOptions) ?: return
        val bmp = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.width, oldBmp.height, matrix, false)
        imageView.setImageBitmap(bmp)
    }

    /**
     * Gives the same EXIF-to-angle mapping as getRotationFront: 90, 180 or 270 for the rotate
     * tags, and 0 for anything else or on any exception.
     */
    private fun getRotationBack(currentPhotoPath: String): Float {
        try {
            val ei = ExifInterface(currentPhotoPath)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    return 90f
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    return 180f
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    return 270f
                }
            }
        } catch (e: Exception) {
            return 0f
        }
        return 0f
    }

    private fun setToolbar() {
        toolbarTitle.text="Review Details"

        // Back opens the video selfie recording screen as a new activity on top of this one,
        // rather than finishing this one.
        toolbarBack.setOnClickListener {
            startActivity<PaymayaVideoSelfieRecording>()
        }

        toolbarCancel.setOnClickListener {
            // Cancel clears the whole task and starts NavigationActivity as its new root, so the
            // registration screens are dropped from the back stack.
            startActivity(Intent(this, NavigationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }

        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))
        }
        // The status bar colour can only be set from API 21 (Lollipop) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var window = window
            window.statusBarColor = ContextCompat.getColor(this , R.color.colorPaymayaGreen)
        }
    }

    private fun setEvents(){

        BtnNextPaymaya.setOnClickListener{
            // Every field is read again from PaymayaRegManager when the button is pressed, so
            // edits saved by the change screens are picked up. The dates are therefore sent in
            // their raw yyyy-MM-dd form, including the no-expiry marker, and the ID type is sent
            // as its stored value rather than the displayed name.
            viewModel.registerReviewDetailsV2(this.VERIFICATION_ID, PaymayaRegManager.getFirstName().toString(), PaymayaRegManager.getMiddleName().toString(),
                PaymayaRegManager.getLastName().toString(), PaymayaRegManager.getBdate().toString(), PaymayaRegManager.getPlaceBirth().toString(),
                PaymayaRegManager.getCountry().toString(), PaymayaRegManager.getNationality().toString(), PaymayaRegManager.getPrimaryAddress().toString(),
                PaymayaRegManager.getSecondaryAddress().toString(), PaymayaRegManager.getBrgy().toString(),
                PaymayaRegManager.getCity().toString(),
                PaymayaRegManager.getProvince().toString(), PaymayaRegManager.getZipCode().toString(),
                PaymayaRegManager.getCountryAds().toString(), PaymayaRegManager.getPermanentAddress().toString(), PaymayaRegManager.getPermanentAddress().toString(),
                PaymayaRegManager.getPermanentBrgy().toString(), PaymayaRegManager.getPermanentCity().toString(), PaymayaRegManager.getPermanentState().toString(),
                PaymayaRegManager.getPermanentZipCode().toString(), PaymayaRegManager.getPermanentCountry().toString(),
                PaymayaRegManager.getSourceFunds().toString(), PaymayaRegManager.getWork().toString(), "Paymaya Negosyo", PaymayaRegManager.getvideourl().toString(),
                PaymayaRegManager.getIdType().toString(), PaymayaRegManager.getfronturl().toString(), PaymayaRegManager.getbackurl().toString(),
                PaymayaRegManager.getIDnumber().toString(), PaymayaRegManager.getIdexpDate().toString(), true, true, true, true, true)
        }

        btnChangePersonalInfo.setOnClickListener {
            startActivity<PaymayaPersonalInfoActivityEdit>()
        }

        btnChangeAddress.setOnClickListener {
            // Before opening the address editor, the permanent-address label currently shown is
            // stored under the checked-address key. init compares that key with "checked".
            PaymayaRegManager.saveCheckedValueAddress(txtPermanentAddress.text.toString())
            startActivity<PaymayaAddressActivityEdit>()
        }

        BtnChangeSelectID.setOnClickListener {
            // The boolean extra tells the ID selection screen that it was opened from this review
            // screen.
            startActivity<PaymayaValidIdSelectionActivity>("PaymayaValidIDActivity.PaymayaReviewDetails" to true)
        }
    }

    private fun subscribeUI(){
        viewModel.toastMessage.observe(this, Observer {
            if(it!=null) {
                toast(it)
            }
        })

        // A false value here dismisses the progress dialog after a one-second delay on the main
        // thread's handler. This differs from authRegReviewProcessing, which dismisses it at once;
        // both share the same dialog.
        viewModel.authProcessing.observe(this, Observer {
            if(it!=null){
                if(it) {
                    progressDialog.show()
                }
                else {
                    Handler().postDelayed({
                        progressDialog.dismiss()
                    }, 1000)
                }
            }
        })

        viewModel.authSuccess.observe(this, Observer {
            if(it!=null){
                if(it) {
                    Handler().postDelayed({
                        progressDialog.dismiss()
                    }, 1000)
                }
            }
        })

        // The uploaded video's link is saved to preferences, because the submit handler reads the
        // video URL from PaymayaRegManager, not from this field.
        viewModel.video_upload_resource_link.observe(this, Observer {
            if(it!=null) {
                uploadvideoresourcelink = it
                PaymayaRegManager.init(this)
                PaymayaRegManager.savevideourl(it)
                Log.v("uploadvideoresourcelink", uploadvideoresourcelink);
                Log.v("sharedprefvideo", PaymayaRegManager.getvideourl().toString());
            }
        })

        // Only an explicit false reacts: it shows a toast and reopens the recording screen so the
        // selfie video can be captured again.
        viewModel.authSuccessVideoUpload.observe(this, Observer {
            if(it!=null){
                if(!it) {
                    toast("failed to upload video, please try again")
                    startActivity<PaymayaVideoSelfieRecording>()
                }
            }
        })

        viewModel.authRegReviewProcessing.observe(this, Observer {
            if(it!=null){
                if(it) {
                    progressDialog.show()
                }
                else {
                    progressDialog.dismiss()
                }
            }
        })

        // The dialog is dismissed even for a null value. A non-null result is logged as the string
        // "true" or "false". Only true advances to the application summary; on false the user
        // stays here, and any message arrives through toastMessage.
        viewModel.authRegReviewSuccess.observe(this, Observer {
            progressDialog.dismiss()
            if(it!=null){
                firebaseAnalytics.logEvent("paymaya_reviewdetails"){
                    param("isSucess", it.toString())
                }
                if(it) {
                    startActivity<PaymayaApplicationSummaryActivity>()
                }
            }
        })

    }

    /**
     * Points the view model at VerificationVideo.mp4 in the PaymayaVideoSelfie folder of the
     * public Pictures directory, tagged with VERIFICATION_ID. Any exception while building the
     * path or starting the upload ends in a generic toast.
     */
    private fun postvideo(){
        try {
            val paymayaVideoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val folder = File(paymayaVideoDir.absolutePath.toString()+"/PaymayaVideoSelfie/")
            val fileModel = File(folder, "VerificationVideo.mp4")
            viewModel.setVideo(fileModel, VERIFICATION_ID)
        }catch (e:Exception){
            toast("Unable to process. Please try again later.")
        }
    }

    /**
     * Unlike the submit handler, this builds the request mostly from the displayed text. Dates are
     * therefore in their formatted long-month form, the expiry may be "none", and the ID type is
     * its display name. The permanent-address parts and the URLs still come from
     * PaymayaRegManager.
     */
    private fun createRegDataReviewDetails(): RegisterReviewDetails {
        return RegisterReviewDetails(
            VERIFICATION_ID,
            txtFname.text.toString(),
            txtMname.text.toString(),
            txtLname.text.toString(),
            txtBdate.text.toString(),
            txtPlaceOfBirth.text.toString(),
            txtCountry.text.toString(),
            txtNationality.text.toString(),
            txtPrimaryAddress.text.toString(),
            txtSecondaryAddress.text.toString(),
            txtBarangay.text.toString(),
            txtCityAddress.text.toString(),
            txtProvinceAddress.text.toString(),
            txtZipCodeAddress.text.toString(),
            txtCountryAddress.text.toString(),
            PaymayaRegManager.getPermanentAddress().toString(),
            PaymayaRegManager.getPermanentAddress().toString(),
            PaymayaRegManager.getPermanentBrgy().toString(),
            PaymayaRegManager.getPermanentCity().toString(),
            PaymayaRegManager.getPermanentState().toString(),
            PaymayaRegManager.getPermanentZipCode().toString(),
            PaymayaRegManager.getPermanentCountry().toString(),
            txtSourceOfFunds.text.toString(),
            txtNatureWork.text.toString(),
            PaymayaRegManager.getvideourl().toString(),
            txtIDType.text.toString(),
            PaymayaRegManager.getfronturl().toString(),
            PaymayaRegManager.getbackurl().toString(),
            txtSelectIDNumber.text.toString(),
            txtIDexpDate.text.toString(),
            true,
            true,
            true,
            true,
            true
        )
    }



    /**
     * Both dialogs are indeterminate spinners (progress(true, 0)) that the user cannot cancel, so
     * they close only when the code dismisses them.
     */
    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..").progress(true, 0)
            .cancelable(false)
            .build()

        progressVideoDialog = MaterialDialog.Builder(this)
            .content("Uploading Video Please wait..").progress(true, 0)
            .cancelable(false)
            .build()
    }

}
