/*
 * Captures a view as a bitmap and saves it as a PNG on external storage. getScreenShot draws the
 * bitmap. storeImage writes it under the app's Android/data files folder and records the target in
 * file, while saveImage writes it to a Kapartner_App folder and registers it with the MediaStore.
 * Both join the shared imageFileName to their folder path, so it must be set before either is
 * called.
 */
package com.smart.one_ka_partner_app.common

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.smart.one_ka_partner_app.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileProviderHelper {

    /**
     * Assigned before writing, so it holds the target path even when the write then fails.
     */
    var file: File? = null
    var imageFileName: String = ""

    /**
     * The view must already be laid out, since Bitmap.createBitmap throws for a zero width or
     * height.
     */
    fun getScreenShot(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(ContextCompat.getColor(view.context, R.color.white))
        view.draw(canvas)
        return bitmap
    }

    fun storeImage(image: Bitmap, context: Context) {
        // A null result means the folder could not be created, so nothing is written and file
        // keeps its earlier value.
        val pictureFile: File = getOutputMediaFile(context) ?: run {
            Log.d(
                "",
                "Error creating media file, check storage permissions: "
            )
            return
        }
        try {
            file = pictureFile
            val fos = FileOutputStream(pictureFile)
            image.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.close()
        } catch (fnfe: FileNotFoundException) {
            fnfe.printStackTrace()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        }
    }

    private fun getOutputMediaFile(context: Context): File? {
        val mediaStorageDir = File(
            Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                    + context.packageName
                    + "/files"
        )
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        return File(mediaStorageDir.path + File.separator + imageFileName)
    }

    /**
     * Stream errors reach the caller as IOException, and the MediaStore entry is added only after
     * the file is written and closed.
     */
    @Throws(IOException::class)
    fun saveImage(bitmap: Bitmap, context: Context) {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        val folder =
            File(Environment.getExternalStorageDirectory().toString() + "/Kapartner_App/")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val f = File(folder, imageFileName)
        // A file of the same name is never overwritten; the user is told it was already saved
        // instead.
        if (!f.exists()) {
            val fo = FileOutputStream(f)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo)
            fo.close()
            val values = ContentValues()
            // MediaStore expects seconds here, so 1_500_000 ms becomes 1_500.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName)
            values.put(MediaStore.Images.Media.DATA, f.absolutePath)
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val toast =
                Toast.makeText(context, "You may find your QR code to this folder: $f", Toast.LENGTH_SHORT)
            toast.show()
        } else {
            val toast = Toast.makeText(context, "Already saved QR.", Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
