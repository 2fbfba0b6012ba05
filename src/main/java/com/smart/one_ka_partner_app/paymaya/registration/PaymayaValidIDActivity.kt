/*
 * Lets the user photograph the front and back of an ID with an in-screen camera, enter the ID
 * number and expiry date, and upload both photos. init restores the saved ID type, number, expiry
 * date and, when opened for editing, the saved photos from PaymayaRegManager. The front and back
 * camera buttons save a timestamp and switch to the camera layout. The picture listener then
 * writes the capture to a file named from that timestamp and shows a scaled, rotated preview. Next
 * validates the form, waits, saves the fields and uploads through one of two view models. The
 * outcome observed on that view model decides whether the review screen or the video selfie screen
 * opens.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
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
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.PictureResult
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.isVisible
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.FormValidator
import com.smart.one_ka_partner_app.utils.StringHelper

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_paymaya_valid_i_d.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PaymayaValidIDActivity : AppCompatActivity() {
    private var CAMERA_REQUEST_CODE: Int = 0
    private lateinit var formValidator: FormValidator
    private var session: SessionManager? = null
    private lateinit var progressDialog: MaterialDialog
    private var datePickerFragment: DatePickerFragment? = null
    /**
     * Loaded from PaymayaRegManager in init and passed with every image upload.
     */
    private var VERIFICATION_ID: String = ""
    private lateinit var viewModel: PaymayaRegViewModel
    /**
     * Requested under the key "uploadImages", so the provider returns an instance separate from
     * viewModel, with its own LiveData. Success here leads to the video selfie screen, while
     * success on viewModel leads to the review screen.
     */
    private lateinit var viewModelUploadImgs: PaymayaRegViewModel
    private var CAMERA_REQUEST_CODE1: Int = 2
    //FOR CAMERA
    private var frontFile : File? = null
    private var backFile : File? = null
    /**
     * Set by btnFrontCam or btnBackCam just before the camera is shown, and read by the picture
     * listener to decide which side was captured.
     */
    private var isFront : Boolean = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {
        /**
         * Intent extra key; a true value means the screen was opened from the review screen to
         * edit, which selects the edit upload path.
         */
        const val EDIT_VALIDID = "PaymayaValidIDActivity.PaymayaReviewDetails"
    }

    private var SelectedIDname = ""
    /**
     * Either the text of tvExpirationDate or the fixed sentinel date used for "not applicable". It
     * is recomputed on every Next click.
     */
    var SelectedIDexpirationDate = ""
    /**
     * Resource links received after a successful upload; they are also saved to PaymayaRegManager.
     */
    var Front = ""
    var Back = ""
    var isFromPaymayaReviewDetailsActivity: Boolean = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_valid_i_d)
        init()
        // Runs after init, so the camera is already bound to the lifecycle when the permission
        // prompt appears.
        checkPermissionAndOpenCamera()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        viewModelUploadImgs = ViewModelProviders.of(this).get("uploadImages", PaymayaRegViewModel::class.java)
        // The validator covers only the ID number field; the expiry date and both photos are
        // checked by hand in the Next handler.
        formValidator = FormValidator(mutableListOf(tvIDnumber))
        setEvents()
        setToolbar()
        setupDialogs()
        tvExpirationDate.clearFocus()
        tvExpirationDate.error = null



        session = SessionManager(this)

        PaymayaRegManager.init(this)
        VERIFICATION_ID = PaymayaRegManager.getVerificationID().toString()

        subscreibeUI()


        PaymayaRegManager.init(this)
        SelectedIDname = PaymayaRegManager.getIdType().toString()

        tvSelectedID.text = PaymayaRegManager.getIdTypeName().toString()
        tvIDnumber.setText(PaymayaRegManager.getIDnumber().toString())
        // The sentinel date stands for "no expiry", so the checkbox is restored instead of showing
        // the date. setEvents has already run at this point, so its initial sync of
        // SelectedIDexpirationDate happened before the checkbox was restored; the Next handler
        // recomputes it anyway.
        if (PaymayaRegManager.getIdexpDate().toString() == "2025-11-11") {
            tvExpirationDate.setText("")
            checkboxNotApplicable.isChecked = true
        }else{
            tvExpirationDate.setText(PaymayaRegManager.getIdexpDate().toString())
        }


        // Read after the saved values are shown, so both the new and the edit path display the
        // same restored fields.
        isFromPaymayaReviewDetailsActivity = intent.getBooleanExtra(EDIT_VALIDID,false)

        if(isFromPaymayaReviewDetailsActivity){

            PaymayaRegManager.init(this)
            // These timestamps were saved when the camera was opened, and the file names are
            // rebuilt from them here.
            val frontIdPic = PaymayaRegManager.getFrontidtimestamp()
            val backIdPic = PaymayaRegManager.getBackidtimestamp()

            // Same folder the camera pictures are written to (see getAlbumDir)
            val albumPath: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android Q and later the app-specific external Pictures folder is used; older
                // versions use the shared public Pictures folder.
                File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/PaymayaValidId")
            } else {
                File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ).absolutePath.toString() + "/PaymayaValidId/")
            }

            // The file name is the saved timestamp, in yyyyMMdd_HHmmss form, followed by
            // FrontIdPic.jpg, exactly as createImageFileFront builds it.
            val frontpic = File(albumPath, frontIdPic + "FrontIdPic.jpg")
            // If the file is missing, the preview stays empty and Next asks for a retake.
            if (frontpic.exists()) {
                // This decodes at full size without sampling or EXIF rotation, unlike setPicFront.
                val bitmap = BitmapFactory.decodeFile(frontpic.absolutePath)
                imgFrontID.setImageBitmap(bitmap)
            }

            val backpic = File(albumPath, backIdPic + "BackIdPic.jpg")
            if (backpic.exists()) {
                val bitmap = BitmapFactory.decodeFile(backpic.absolutePath)
                imgBackCam.setImageBitmap(bitmap)
            }

        }

        firebaseAnalytics = Firebase.analytics

        // Binding to the activity lifecycle opens and closes the camera along with resume and
        // pause.
        cameraView.setLifecycleOwner(this)
        cameraListner()

    }

    fun cameraListner() {
        // Clearing first keeps repeated calls from onResume from stacking listeners, which would
        // otherwise write and preview each picture more than once.
        cameraView.clearCameraListeners()
        cameraView.addCameraListener(object: CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // A Picture was taken!
                super.onPictureTaken(result)
                if(isFront){
                    // createImageFileFront also sets namefront, which setPicFront then decodes.
                    frontFile = CameraUtils.writeToFile(result.data, createImageFileFront())
                    mainLayout.visibility = View.VISIBLE
                    cameraLayout.visibility = View.GONE
                    setPicFront()
                } else{
                    backFile = CameraUtils.writeToFile(result.data, createImageFileBack())
                    mainLayout.visibility = View.VISIBLE
                    cameraLayout.visibility = View.GONE
                    setPicBack()
                }
            }

        })
    }

    private fun setToolbar() {
        toolbarTitle.text = "Valid ID"

        toolbarBack.setOnClickListener {
            // Opens the selection screen as a new activity; this one is not finished.
            startActivity<PaymayaValidIdSelectionActivity>()
        }

        toolbarCancel.setOnClickListener {
            // Clearing the task drops the whole registration flow before returning to
            // NavigationActivity.
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

            finish()
        }

        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorPaymayaGreen
                )
            )
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    private fun setupDialogs() {
        // An indeterminate dialog that cannot be cancelled. It is shown on Next and hidden only by
        // the upload observers.
        progressDialog = MaterialDialog.Builder(this)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }

    /**
     * Edit-path upload. It rebuilds the same file paths that getAlbumDir and the createImageFile
     * methods produce and sends them through viewModel, whose success returns to the review
     * screen.
     */
    fun uploadUpdateImages(){

        PaymayaRegManager.init(this)
        val frontIdPic = PaymayaRegManager.getFrontidtimestamp()
        val backIdPic = PaymayaRegManager.getBackidtimestamp()

        val frontpic: File
        val backpic: File
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val albumPath = File(
                getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/PaymayaValidId")

            File(albumPath.absolutePath.toString() + "/PaymayaValidId/")
            frontpic = File(albumPath, frontIdPic +"FrontIdPic"+ ".jpg")
            backpic = File(albumPath, backIdPic +"BackIdPic"+ ".jpg")
        }else{

            val albumPath = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "/PaymayaValidId/")
            frontpic = File(albumPath, frontIdPic +"FrontIdPic"+ ".jpg")
            backpic = File(albumPath, backIdPic +"BackIdPic"+ ".jpg")

        }

        Log.v("logv",frontpic.toString()+backpic.toString())
        // The view model receives both files and the verification ID; the outcome arrives through
        // viewModel.authSuccess in subscreibeUI.
        viewModel.setImageFrontBack(frontpic,backpic, VERIFICATION_ID)

    }

    /**
     * First-time upload. It has the same path logic as uploadUpdateImages but uses
     * viewModelUploadImgs, so success continues to the video selfie screen.
     */
    fun uploadImages(){

        PaymayaRegManager.init(this)
        PaymayaRegManager.init(this)
        val frontIdPic = PaymayaRegManager.getFrontidtimestamp()
        val backIdPic = PaymayaRegManager.getBackidtimestamp()

        val frontpic: File
        val backpic: File


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val albumPath = File(
                getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/PaymayaValidId")
            File(albumPath.absolutePath.toString() + "/PaymayaValidId/")

            frontpic = File(albumPath, frontIdPic +"FrontIdPic"+ ".jpg")
            backpic = File(albumPath, backIdPic +"BackIdPic"+ ".jpg")
        }else{

            val albumPath = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "/PaymayaValidId/")
            frontpic = File(albumPath, frontIdPic +"FrontIdPic"+ ".jpg")
            backpic = File(albumPath, backIdPic +"BackIdPic"+ ".jpg")

        }

        Log.v("logv",frontpic.toString()+backpic.toString())
        viewModelUploadImgs.setImageFrontBack(frontpic,backpic, VERIFICATION_ID)

    }

    /**
     * Wires both view models. A true authSuccess attaches link observers and then moves on after
     * one second. False shows a retry toast, and null only hides the dialog, with the first view
     * model also toasting "Failed".
     */
    private fun subscreibeUI(){

        viewModel.toastMessage.observe(this, Observer {
            if (it!=null) toast(it)
        })

        viewModel.authSuccess.observe(this, Observer {
            if(it!=null) {
                if (it) {

                    // The link observers are attached only after a successful upload; each
                    // received link is stored in the preferences.
                    viewModel.front_id_resource_link.observe(this, Observer {
                        if (it != null) {
                            Front = it
                            PaymayaRegManager.init(this)
                            PaymayaRegManager.savefronturl(Front)

                            val getFrontUrl = PaymayaRegManager.getfronturl()

                            if (getFrontUrl != null) {
                                Log.v("frontpref",getFrontUrl)
                            }
                            Log.v("Front",Front)
                        }
                    })

                    viewModel.back_id_resource_link.observe(this, Observer {
                        if (it !=null) {
                            Back = it
                            PaymayaRegManager.init(this)
                            PaymayaRegManager.savebackurl(Back)

                            val getbackUrl = PaymayaRegManager.getbackurl()

                            if (getbackUrl != null) {
                                Log.v("backpref",getbackUrl)
                            }

                            Log.v("Back",Back)
                        }
                    })


                    // The next screen opens one second after success, once the link observers are
                    // attached; the dialog is hidden at the same moment.
                    Handler().postDelayed({
                        progressDialog.hide()
                        startActivity<PaymayaReviewDetailsActivity>()
                    }, 1000)


                }else{
                    toast("failed to upload image, please try again")
                    progressDialog.hide()

                }
            }else{
                toast("Failed")
                progressDialog.hide()
            }


        })

        viewModelUploadImgs.toastMessage.observe(this, Observer {
            if (it!=null) toast(it)
        })

        viewModelUploadImgs.authSuccess.observe(this, Observer {
            if(it!=null) {
                if (it) {

                    viewModelUploadImgs.front_id_resource_link.observe(this, Observer {
                        if (it != null) {
                            Front = it
                            PaymayaRegManager.init(this)
                            PaymayaRegManager.savefronturl(Front)

                            val getFrontUrl = PaymayaRegManager.getfronturl()

                            if (getFrontUrl != null) {
                                Log.v("frontpref",getFrontUrl)
                            }
                            Log.v("Front",Front)
                        }
                    })

                    viewModelUploadImgs.back_id_resource_link.observe(this, Observer {
                        if (it !=null) {
                            Back = it
                            PaymayaRegManager.init(this)
                            PaymayaRegManager.savebackurl(Back)

                            val getbackUrl = PaymayaRegManager.getbackurl()

                            if (getbackUrl != null) {
                                Log.v("backpref",getbackUrl)
                            }

                            Log.v("Back",Back)
                        }
                    })


                    Handler().postDelayed({
                        progressDialog.hide()
                        startActivity<PaymayaVideoSelfie>()
                    }, 1000)

                    // Inside this block, it is still the Boolean from authSuccess, which is true
                    // on this branch. The URLs are whatever PaymayaRegManager holds when the event
                    // is logged.
                    firebaseAnalytics.logEvent("paymaya_uploadid") {
                        param("frontid_url", PaymayaRegManager.getfronturl().toString())
                        param("backid_url", PaymayaRegManager.getbackurl().toString())
                        param("isSuccess", it.toString())

                    }

                }else{
                    toast("failed to upload image, please try again")
                    progressDialog.hide()

                    // The failure event is logged without parameters.
                    firebaseAnalytics.logEvent("paymaya_uploadidFailed") {

                    }

                }
            }else{
                // A null result only hides the dialog here, with no toast.
                progressDialog.hide()
            }


        })
    }

    /**
     * Opens a date picker preset to today. The chosen date is normalised to yyyy-MM-dd, the same
     * format as the saved expiry date and the sentinel.
     */
    private fun setDate() {
        val cal = Calendar.getInstance()
        val calYear = cal.get(Calendar.YEAR)
        val calMonth = cal.get(Calendar.MONTH)
        val calDay = cal.get(Calendar.DATE)

        val datePickerDialog = DatePickerDialog(
            this, AlertDialog.THEME_HOLO_LIGHT,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val selectedDate = "${monthOfYear+1} $dayOfMonth $year"
                // First parses the space-separated string into MM/dd/yyyy, then the next line
                // converts that to yyyy-MM-dd.
                val formatedDate = StringHelper.parseDate("MM dd yyyy","MM/dd/yyyy",selectedDate)
                tvExpirationDate.setText(StringHelper.parseDate("MM/dd/yyyy","yyyy-MM-dd",formatedDate))
                tvExpirationDate.error = null

            }
            , calYear, calMonth, calDay)

        datePickerDialog.show()
        // Set after show. Subtracting three seconds keeps today selectable while blocking past
        // dates.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 3000;



    }

    private fun setEvents(){
        tvExpirationDate.setOnClickListener {
            setDate()

        }
        btnChangeID.setOnClickListener {
            startActivity<PaymayaValidIdSelectionActivity>()
        }

        // Checking the box stores the sentinel and clears any error. Unchecking copies whatever
        // text the field holds at that moment.
        checkboxNotApplicable.setOnClickListener {
            if (checkboxNotApplicable.isChecked) {
                tvExpirationDate.clearFocus()
                tvExpirationDate.error = null
                SelectedIDexpirationDate = "2025-11-11"
            } else {
                SelectedIDexpirationDate = tvExpirationDate.stringValue()
            }
        }

        // Initial sync when the listeners are set up; the Next handler repeats it because the text
        // can change after the checkbox is clicked.
        if (checkboxNotApplicable.isChecked) {
            tvExpirationDate.clearFocus()
            tvExpirationDate.error = null
            SelectedIDexpirationDate = "2025-11-11"
        } else {
            SelectedIDexpirationDate = tvExpirationDate.stringValue()
        }

        BtnNextPaymaya.setOnClickListener {

            if (checkboxNotApplicable.isChecked) {
                tvExpirationDate.clearFocus()
                tvExpirationDate.error = null
                SelectedIDexpirationDate = "2025-11-11"
            } else {
                SelectedIDexpirationDate = tvExpirationDate.stringValue()
            }

            // The ID number field must pass formValidator before the other checks run.
            if (!formValidator.isFormValid()) return@setOnClickListener

            // Rejects IDs of one to five characters, for example "12345", with a field error; an
            // ID of six or more characters passes.
            if (tvIDnumber.length() < 6 && tvIDnumber.hasValue()){
                tvIDnumber.error = "Required Field"
                tvIDnumber.requestFocus()
                return@setOnClickListener
            }

            // A blank expiry date with the box unchecked blocks submission and focuses the field.
            if (SelectedIDexpirationDate.isEmpty() || SelectedIDexpirationDate.isBlank() || SelectedIDexpirationDate == "") {
                tvExpirationDate.error = "Required Field"
                toast("Expiration Date on the ID required")
                tvExpirationDate.requestFocus()
                return@setOnClickListener
            }

            // Photos are checked through the ImageView drawable, which is set either by a capture
            // preview or by the photos restored in init.
            if (imgFrontID.drawable == null){
                toast("Please Retake a Front Photo")
                return@setOnClickListener
            }

            if(imgBackCam.drawable == null){
                toast("Please Retake a Back Photo")
                return@setOnClickListener
            }

            // The dialog appears at once, but the nested 2000 ms and 1000 ms delays mean the
            // fields are saved and the upload starts about three seconds later.
            progressDialog.show()

            Handler().postDelayed({

                Handler().postDelayed({
                    PaymayaRegManager.init(this)
                    PaymayaRegManager.saveIdnumber(tvIDnumber.stringValue())
                    PaymayaRegManager.saveIdexpDate(SelectedIDexpirationDate)
                    // The intent extra read in init chooses between the review-screen path and the
                    // first-time path.
                    if (isFromPaymayaReviewDetailsActivity) {
                        uploadUpdateImages()
                    }else{
                        uploadImages()
                    }
                }, 1000)

            }, 2000)
        }
        btn_capture.setOnClickListener {
            // The captured picture arrives in the listener registered by cameraListner.
            cameraView.takePicture()
        }

        btnFrontCam.setOnClickListener {
            // The timestamp must be saved before capture because createImageFileFront reads it to
            // name the file. Each retake gets a new name, and earlier files are left in place.
            PaymayaRegManager.init(this)
            val formatter = SimpleDateFormat("yyyyMMdd_HHmmss")
            val now = Date()
            val currentDateandTime = formatter.format(now)
            PaymayaRegManager.saveFrontidtimestamp(currentDateandTime)
            cameraLayout.visibility = View.VISIBLE
            mainLayout.visibility = View.GONE
            isFront = true
        }

        btnBackCam.setOnClickListener {
            PaymayaRegManager.init(this)
            val formatter = SimpleDateFormat("yyyyMMdd_HHmmss")
            val now = Date()
            val currentDateandTime = formatter.format(now)
            PaymayaRegManager.saveBackidtimestamp(currentDateandTime)
            cameraLayout.visibility = View.VISIBLE
            mainLayout.visibility = View.GONE
            isFront = false

        }
    }


    /**
     * While the camera is showing, back returns to the form instead of leaving the activity.
     */
    override fun onBackPressed() {
        if (cameraLayout.isVisible()){
            mainLayout.visibility = View.VISIBLE
            cameraLayout.visibility = View.GONE
        } else{
            super.onBackPressed()
        }

    }

    override fun onResume() {
        super.onResume()
        // Re-registers the picture listener each time the activity resumes; the clear inside
        // cameraListner prevents duplicates.
        cameraListner()
    }

    private fun checkPermissionAndOpenCamera() {
        // Only a denied CAMERA permission triggers the request, which asks for the whole
        // permission set at once.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.CAMERA
            )     == PackageManager.PERMISSION_DENIED
        ) {
            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_MEDIA_LOCATION
                ),
                5
            )

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5 && grantResults.isNotEmpty()) {
            val PermissionToCamera = grantResults[0]


        }
    }
    //FOR GETTING PIC FRONT

    var namefront : String? = null
    /**
     * namefront and nameback hold the absolute paths set by createImageFileFront and
     * createImageFileBack, which the preview and rotation methods read.
     */
    var nameback : String? = null
    lateinit var bitmap: Bitmap
    lateinit var bArray: ByteArray
    @Throws(IOException::class)
    private fun createImageFileFront(): File{
        val albumF = getAlbumDir()
        val mFileTemp = File(albumF.toString() + File.separator+PaymayaRegManager.getFrontidtimestamp()+"FrontIdPic"+".jpg")
        namefront = mFileTemp.absolutePath
        return mFileTemp
    }

    @Throws(IOException::class)
    private fun createImageFileBack(): File{
        getAlbumDir()
        // The same naming as the front file, but with the back timestamp and BackIdPic.jpg.
        val mFileTemp = File(getAlbumDir().toString() + File.separator+PaymayaRegManager.getBackidtimestamp()+"BackIdPic"+".jpg")
        nameback = mFileTemp.absolutePath
        return mFileTemp
    }

    /**
     * Returns the PaymayaValidId folder under Pictures, using the same version split as init and
     * the upload methods so that saved and reloaded paths match.
     */
    private fun getAlbumDir(): File {
        val storageDir: File
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storageDir = File(
                getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/PaymayaValidId"
            )
            // mkdirs returns false when the folder already exists, so a false result here is
            // normal after the first capture.
            val create = storageDir.mkdirs()

            if (!create) {
                storageDir.mkdirs()
            }
        } else {
            storageDir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "/PaymayaValidId"
            )

            if (!storageDir.exists() && !storageDir.mkdirs()) {
                storageDir.mkdirs()
            }
        }
        return storageDir
    }


    /**
     * Decodes the image twice: first only its bounds, then a sampled bitmap. For a 4000x3000 photo
     * in an 800x600 view, both ratios are 5, so the sample size is 5. BitmapFactory rounds that
     * down to 4, giving a 1000x750 bitmap. If the view is not laid out yet and reports a zero
     * size, a fixed factor of 2 is used.
     */
    private fun setPicFront() {
        // Get the dimensions of the View
        val targetW: Int = imgFrontID.getWidth()
        val targetH: Int = imgFrontID.getHeight()

        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(namefront, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        // Determine how much to scale down the image
        val scaleFactor = if (targetW > 0 && targetH > 0) {
            (photoW / targetW).coerceAtLeast(photoH / targetH)
        } else 2
// Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        val matrix = Matrix()

        // Applies the EXIF orientation so the preview appears upright even when the camera stored
        // the picture rotated.
        matrix.postRotate(getRotationFront())

        val decodedBitmap = BitmapFactory.decodeFile(namefront, bmOptions)
        // createBitmap with the rotation matrix produces a new bitmap; for 90 or 270 degrees its
        // width and height are swapped.
        val rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.width, decodedBitmap.height, matrix, false)

        imgFrontID.setImageBitmap(rotatedBitmap)
    }

    /**
     * Maps the EXIF orientation tag of the front file to degrees. Only the 90, 180 and 270 values
     * are mapped; any other value, or any exception while reading, yields 0.
     */
    private fun getRotationFront(): Float {
        var rotate = 0
        try {
            val exif = ExifInterface(namefront!!)
            val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            }

        } catch (e: Exception) {
        }
        return rotate.toFloat()
    }

    /**
     * Same two-pass sampled decode and EXIF rotation as setPicFront, applied to the back photo and
     * shown in imgBackCam.
     */
    private fun setPicBack() {
        // Get the dimensions of the View
        val targetW: Int = imgBackCam.getWidth()
        val targetH: Int = imgBackCam.getHeight()

        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(nameback, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        // Determine how much to scale down the image
        val scaleFactor = if (targetW > 0 && targetH > 0) {
            (photoW / targetW).coerceAtLeast(photoH / targetH)
        } else 2
// Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        val matrix = Matrix()

        matrix.postRotate(getRotationBack())

        val decodedBitmap = BitmapFactory.decodeFile(nameback, bmOptions)
        val rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.width, decodedBitmap.height, matrix, false)

        imgBackCam.setImageBitmap(rotatedBitmap)
    }

    /**
     * Same mapping as getRotationFront, read from nameback.
     */
    private fun getRotationBack(): Float {
        var rotate = 0
        try {
            val exif = ExifInterface(nameback!!)
            val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            }

        } catch (e: Exception) {
        }
        return rotate.toFloat()
    }






}
