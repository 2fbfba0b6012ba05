/*
 * Records a ten-second selfie video with a CameraView, shows timed head-movement prompts while it
 * runs, and hands the finished file to PaymayaRegViewModel for upload. init must call
 * createVideoFolder before createVideoFileName, because the latter dereferences mVideoFolder with
 * !!. Every capture or retake calls createVideoFileName, which saves its timestamp through
 * PaymayaRegManager. postvideo later reads that timestamp back to rebuild the same path, instead
 * of using the videoFile field. Upload progress, the returned video URL and error messages come
 * back through LiveData observers registered in subscribeUI; a URL is saved to preferences and
 * opens the review screen.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.startActivity

class PaymayaVideoSelfieRecording : AppCompatActivity() {
    private var uploadvideoresourcelink = ""
    private val REQUEST_VIDEO_CAPTURE = 1
    /**
     * Folder that every recording is written into; createVideoFolder sets it, and it stays null
     * until then, so createVideoFileName cannot run earlier.
     */
    private var mVideoFolder: File? = null
    private var mVideoFileName: String? = null
    private val REQUEST_CAMERA_PERMISSION_RESULT = 0
    private val REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_RESULT = 1

    /**
     * Holds the activity itself so the camera listener's toasts can reach it, since inside that
     * anonymous object this refers to the listener.
     */
    private var context: Context = this
    /**
     * Shown while viewModel.isProcessing is true; dismissed when a URL or an error message
     * arrives.
     */
    private lateinit var progressDialogUploading: MaterialDialog
    /**
     * Covers the two-second pause after each recording timer ends; postvideo's error path also
     * dismisses it.
     */
    lateinit var progressDialog: MaterialDialog
    /**
     * Rebuilt on every tap of the playback button, so it holds only the latest playback dialog.
     */
    lateinit var videoplayback: MaterialDialog
    private lateinit var viewModel: PaymayaRegViewModel
    /**
     * Refreshed from preferences inside postvideo just before each upload.
     */
    private var VERIFICATION_ID = ""
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Set by onVideoTaken to the file the camera finished writing; only the playback dialog reads
     * it, and it stays null until the first recording completes.
     */
    var videoFile: File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_videoselfie_recording)
        init()
    }

    private fun init() {
        viewModel =
            ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)//viewmodel initialize


        // Caps recording at 10000 ms, the same length as the CountDownTimer in setEvents, so the
        // prompts span the whole clip.
        findViewById<CameraView>(R.id.cameraView).videoMaxDuration =
            10000           //setting up video duration in milli seconds 1 sec = 1000 millisecond
        // Binds the camera to this activity's lifecycle, so CameraView opens and closes it as the
        // activity starts and stops.
        findViewById<CameraView>(R.id.cameraView).setLifecycleOwner(this)


        // Must run before the createVideoFileName call below, which needs mVideoFolder to be set.
        createVideoFolder()

        setToolbar()                          //setting up the toolbar
        setEvents()                             //Subscribing to the Events of THe UI
        subscribeUI()
        setupDialogs()
        setCamera()


        // Get the Analytics instance
        firebaseAnalytics = Firebase.analytics


        // The returned file is discarded; the call only saves an initial timestamp, which each
        // capture or retake then overwrites, so postvideo sees only the latest recording's name.
        createVideoFileName()
    }


    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Video Selfie Recording"

        // Back returns to the PaymayaVideoSelfie screen, while cancel leaves the flow for
        // NavigationActivity.
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            startActivity<PaymayaVideoSelfie>()
        }


        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
            startActivity<NavigationActivity>()
        }


        val actionBar = supportActionBar
        actionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))


        // Window.statusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            val window: Window = this.window
            window.statusBarColor =
                ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }


    private fun setupDialogs() {
        // Both dialogs are indeterminate (progress(true, 0)) and non-cancelable, so only code can
        // close them. init calls subscribeUI before this, which works because LiveData delivers to
        // a lifecycle owner only once it is started, after onCreate returns.
        progressDialogUploading = MaterialDialog.Builder(this)
            .content("Please wait uploading video..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }


    private fun subscribeUI() {

        // A true value shows the upload dialog and false hides it; null is ignored.
        viewModel.isProcessing.observe(this, Observer {
            it?.let {
                if (it) {
                    progressDialogUploading.show()
                } else {
                    progressDialogUploading.dismiss()
                }
            }
        })

        viewModel.isProcessing.observe(this, Observer {
            it?.let {
                if (it) {
                    progressDialogUploading.show()
                } else {
                    progressDialogUploading.dismiss()
                }
            }
        })



        // A non-null URL means the upload finished. PaymayaRegManager is initialized with this
        // activity before the URL is stored, and the review screen opens.
        viewModel.videoUrl.observe(this, Observer {
            it?.let {
                progressDialogUploading.dismiss()
                PaymayaRegManager.init(this)
                PaymayaRegManager.savevideourl(it)                    //saving the video url to the preferences
                startActivity<PaymayaReviewDetailsActivity>()


                // The analytics event is logged only on the success path. The error path through
                // readOnlyToastMessage logs nothing.
                firebaseAnalytics
                    .logEvent("paymaya_uploadvideo") {
                        param("video_url", it.toString())
                        param("isSuccess", "true")
                    }
            }
        })

        // Any message from the view model shows as a short toast and also closes the upload
        // dialog, leaving Done visible for another attempt.
        viewModel.readOnlyToastMessage.observe(this, Observer {
            it?.let {
                val toast = Toast.makeText(

                    this,
                    it,
                    Toast.LENGTH_SHORT
                )
                toast.show()
                progressDialogUploading.dismiss()
            }
        })
    }


    /**
     * Rebuilds the path of the latest recording from the timestamp saved by createVideoFileName,
     * using the same folder rules as createVideoFolder. It passes that path with the verification
     * ID to viewModel.setVideo, and results arrive through the observers in subscribeUI.
     */
    private fun postvideo() {
        try {
            // On Q and later the file sits in the app-specific Pictures/PaymayaVideoSelfie folder
            // from getExternalFilesDir; earlier versions use the shared public Pictures folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val videotimestamp = PaymayaRegManager.getVideotimestamp()
                val mediaStorageDir: File = File(
                    getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES
                    ), "/PaymayaVideoSelfie"
                )
                val imagepath =
                    File(mediaStorageDir.absolutePath.toString() + "/PaymayaVideoSelfie/")

                // With a saved timestamp T, the file is T followed by VerificationVideo.mp4 in
                // that folder, the same name createVideoFileName produced.
                val videoUri = File(
                    mediaStorageDir,
                    videotimestamp + "VerificationVideo" + ".mp4"
                )

                PaymayaRegManager.init(this)
                VERIFICATION_ID = PaymayaRegManager.getVerificationID().toString()
                viewModel.setVideo(videoUri, VERIFICATION_ID)

            } else {

                // Pre-Q branch: the shared Pictures directory plus the PaymayaVideoSelfie
                // subfolder, matching the folder createVideoFolder chose.
                val videotimestamp = PaymayaRegManager.getVideotimestamp()
                val mediaStorageDir: File =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val imagepath =
                    File(mediaStorageDir.absolutePath.toString() + "/PaymayaVideoSelfie/")

                val videoUri = File(
                    imagepath,
                    videotimestamp + "VerificationVideo" + ".mp4"
                )


                PaymayaRegManager.init(this)
                VERIFICATION_ID = PaymayaRegManager.getVerificationID().toString()
                viewModel.setVideo(videoUri, VERIFICATION_ID)
            }
        } catch (e: Exception) {
            progressDialog.dismiss()
            val toast = Toast.makeText(
                this,
                "Unable to process. Please try again later.",
                Toast.LENGTH_SHORT
            )
            toast.show()
        }
    }


    private fun setEvents() {

        // Starts a recording into a fresh timestamped file and, alongside it, a 10-second timer
        // that drives the on-screen prompts.
        findViewById<Button>(R.id.button_capture).setOnClickListener {

            try {
                val videoFile = createVideoFileName()
                // Recording stops on its own at videoMaxDuration, and the finished file is
                // reported to onVideoTaken.
                findViewById<CameraView>(R.id.cameraView).takeVideo(videoFile)

            } catch (e: IOException) {
                e.printStackTrace()
            }


            // Hiding the capture button keeps a second recording from starting while this one
            // runs.
            findViewById<Button>(R.id.button_capture).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textviewRecording).text = "Recording Started...."


            object :
                CountDownTimer(10000, 1000) {       // 1 sec = 1000 millisecond


                /**
                 * The checks run in order and each later match overwrites the text, so the last
                 * threshold passed wins. With 6000 ms left, the first two match and "Look Down"
                 * shows; with 2000 ms left, all four match and "Turn head to Right" shows.
                 */
                override fun onTick(millisUntilFinished: Long) {

                    if (millisUntilFinished < 10000) {
                        findViewById<TextView>(R.id.textviewInstruction).text = "Please Look Up!"
                    }

                    if (millisUntilFinished < 7500) {
                        findViewById<TextView>(R.id.textviewInstruction).text = "Please Look Down!"
                    }

                    if (millisUntilFinished < 5000) {
                        findViewById<TextView>(R.id.textviewInstruction).text =
                            "Please Turn head to left!"
                    }

                    if (millisUntilFinished < 2500) {
                        findViewById<TextView>(R.id.textviewInstruction).text =
                            "Please Turn head to Right!"
                    }

                }

                /**
                 * Clears the prompts and shows progressDialog for 2000 ms. Then it reveals Done,
                 * Retake and playback, and capture stays hidden.
                 */
                override fun onFinish() {
                    findViewById<TextView>(R.id.textviewInstruction).text = ""
                    findViewById<TextView>(R.id.textviewRecording).text = ""

                    progressDialog.show()
                    Handler().postDelayed({

                        findViewById<Button>(R.id.button_done).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btnRetakeVideo).visibility =
                            View.VISIBLE
                        findViewById<Button>(R.id.button_capture).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.button_videoplayback).visibility =
                            View.VISIBLE

                        progressDialog.dismiss()
                    }, 2000)

                }
            }.start()

        }


        // Retake hides every control and records again into a new timestamped file, with the same
        // timer and prompts as capture. The earlier recording stays on disk.
        findViewById<Button>(R.id.btnRetakeVideo).setOnClickListener {

            findViewById<Button>(R.id.button_done).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btnRetakeVideo).visibility = View.INVISIBLE
            findViewById<Button>(R.id.button_capture).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.button_videoplayback).visibility = View.INVISIBLE



            try {
                val videoFile = createVideoFileName()
                findViewById<CameraView>(R.id.cameraView).takeVideo(videoFile)

            } catch (e: IOException) {
                e.printStackTrace()
            }

            findViewById<Button>(R.id.button_capture).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.textviewRecording).text = "Recording Started...."


            object :
                CountDownTimer(10000, 1000) {       // 1 sec = 1000 millisecond


                override fun onTick(millisUntilFinished: Long) {

                    if (millisUntilFinished < 10000) {
                        findViewById<TextView>(R.id.textviewInstruction).text = "Please Look Up!"
                    }

                    if (millisUntilFinished < 7500) {
                        findViewById<TextView>(R.id.textviewInstruction).text = "Please Look Down!"
                    }

                    if (millisUntilFinished < 5000) {
                        findViewById<TextView>(R.id.textviewInstruction).text =
                            "Please Turn head to left!"
                    }

                    if (millisUntilFinished < 2500) {
                        findViewById<TextView>(R.id.textviewInstruction).text =
                            "Please Turn head to Right!"
                    }

                }

                override fun onFinish() {
                    findViewById<TextView>(R.id.textviewInstruction).text = ""
                    findViewById<TextView>(R.id.textviewRecording).text = ""

                    progressDialog.show()
                    Handler().postDelayed({

                        findViewById<Button>(R.id.button_done).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btnRetakeVideo).visibility = View.VISIBLE
                        findViewById<Button>(R.id.button_capture).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.button_videoplayback).visibility =
                            View.VISIBLE

                        progressDialog.dismiss()
                    }, 2000)

                }
            }.start()


        }


        // Uploads whichever file the last saved timestamp points to.
        findViewById<Button>(R.id.button_done).setOnClickListener {
            postvideo()
        }


        // Builds a new dialog on each tap and plays the file last reported by onVideoTaken in a
        // VideoView with media controls.
        findViewById<TextView>(R.id.button_videoplayback).setOnClickListener {

            videoplayback = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_paymaya_videoplayback, false)
                .dismissListener { dialog -> }
                .build()

            val mediaController = MediaController(this)
            mediaController.setAnchorView(videoplayback.findViewById<VideoView>(R.id.videoView))

            val videoUri = Uri.parse(videoFile?.absolutePath)

            videoplayback.findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
            videoplayback.findViewById<VideoView>(R.id.videoView).setVideoURI(videoUri)
            videoplayback.findViewById<VideoView>(R.id.videoView).requestFocus()

            videoplayback.findViewById<VideoView>(R.id.videoView).start()

            // Close dismisses the dialog and stops playback, so the VideoView does not keep
            // playing behind it.
            videoplayback.findViewById<Button>(R.id.button_close).setOnClickListener {
                videoplayback.dismiss()
                videoplayback.findViewById<VideoView>(R.id.videoView).stopPlayback()
            }

            videoplayback.show()

        }
    }

    private fun setCamera() {
        // Camera callbacks arrive here. Only onVideoTaken and onVideoRecordingEnd change state,
        // and the other two just log or toast.
        findViewById<CameraView>(R.id.cameraView).addCameraListener(object : CameraListener() {
            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)
                println("onCameraOpened")
            }

            override fun onCameraClosed() {
                super.onCameraClosed()
                println("onCameraClosed")
            }

            // Stores the finished file for playback; postvideo does not use it.
            override fun onVideoTaken(result: VideoResult) {
                super.onVideoTaken(result)
                videoFile = result.file
            }

            override fun onVideoRecordingStart() {
                super.onVideoRecordingStart()
                Toast.makeText(context, "Video Recording Started", Toast.LENGTH_LONG).show()
            }

            // Shows Done and Retake as soon as the camera reports that recording ended,
            // independent of the timer's delayed reveal.
            override fun onVideoRecordingEnd() {
                super.onVideoRecordingEnd()
                findViewById<Button>(R.id.btnRetakeVideo).visibility = View.VISIBLE
                findViewById<Button>(R.id.button_done).visibility = View.VISIBLE
                Toast.makeText(context, "Video Recording Successful", Toast.LENGTH_LONG).show()

            }
        })
    }

    /**
     * Chooses the folder by Android version and stores it in mVideoFolder. postvideo repeats the
     * same choice to find the file again, so the two must change together.
     */
    private fun createVideoFolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val mediaStorageDir: File = File(
                getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES
                ), "/PaymayaVideoSelfie"
            )

            mVideoFolder =
                mediaStorageDir

            // mkdirs returns false both when the folder already exists and when it cannot be
            // created.
            if (!mVideoFolder!!.mkdirs()) {                                 //means no folder created
                //so we have to create folder

                mVideoFolder!!.mkdirs()                               //create folder here
            }
        } else {
            val mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )

            val videoFile = File(
                mediaStorageDir,                      //folder here already created
                "PaymayaVideoSelfie"                               //only folder here we have to create
            )

            mVideoFolder = videoFile

            // Creates the public PaymayaVideoSelfie subfolder only when it is absent.
            if (!mVideoFolder!!.exists()) {                                 //means no folder created
                //so we have to create folder
                mVideoFolder!!.mkdirs()
            }

        }

    }


    //the user start the recording,we will create video file name for that file for recording
    //the name is built from the current timestamp, which is also saved to the preferences
    @Throws(IOException::class)
    fun createVideoFileName(): File {
        // The timestamp has one-second resolution, so two calls within the same second produce the
        // same path.
        PaymayaRegManager.init(context)
        val dateformat: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        PaymayaRegManager.saveVideotimestamp(dateformat)
        // With folder F and timestamp T, the result is F/TVerificationVideo.mp4, the name
        // postvideo rebuilds from the saved T.
        val videoPath = StringBuilder()
            .append(mVideoFolder!!.path)
            .append(File.separator)
            .append(dateformat)
            .append("VerificationVideo")
            .append(".mp4")
            .toString()

        return File(videoPath)
    }


}
