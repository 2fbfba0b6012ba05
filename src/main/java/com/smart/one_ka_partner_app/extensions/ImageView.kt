package com.smart.one_ka_partner_app.extensions

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.smart.one_ka_partner_app.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import net.glxn.qrgen.android.QRCode

/**
 * Decodes at 200x200 px and crops to fill. A blank URL returns without touching the view, so the
 * previous image and no placeholder remain.
 */
fun ImageView.loadUrlWithPlaceHolder(url: String, placeholderId: Int, context: Context) {
    if (url.isBlank()) {
        return
    }

    Picasso.get()
        .load(url)
        .resize(200, 200)
        .centerCrop()
        .placeholder(placeholderId)
        .into(this)
}

/**
 * Shows ic_placeholder only when Picasso reports an error. A null or empty URL loads nothing.
 */
fun ImageView.loadUrlWithPlaceHolder(imageUrl: String?) {
    loadUrl(imageUrl, object : Callback {
        override fun onSuccess() {

        }

        override fun onError(e: Exception?) {
            loadResource(R.drawable.ic_placeholder)
        }

    })
}

fun ImageView.loadWithGlide(url: String, context: Context) {
    Glide
        .with(context)
        .load(url)
        .into(this)

}

fun ImageView.loadUrl(url: String, errorResourceId: Int, context: Context) {
    if (url.isBlank()) {
        return
    }

    Picasso.get()
        .load(url)
        .error(errorResourceId)
        .into(this)
}

/**
 * The progress view is hidden on both success and error. With a blank URL it is never shown.
 */
fun ImageView.loadUrlWithProgress(url: String, progressBar: View, context: Context) {
    if (url.isBlank()) {
        return
    }

    progressBar.show()

    Picasso.get()
        .load(url)
        .resize(200, 200)
        .centerCrop()
        .into(this, object : Callback {
            override fun onSuccess() {
                progressBar.gone()
            }

            override fun onError(e: Exception?) {
                progressBar.gone()
            }

        })

}

fun ImageView.loadUrlWithReturn(url: String, context: Context): Boolean {
    if (url.isBlank()) {
        return false
    }

    var isSuccess = false
    Picasso.get()
        .load(url)
        .resize(200, 200)
        .centerCrop()
        .into(this, object : Callback {
            override fun onSuccess() {
                isSuccess = true
            }

            override fun onError(e: Exception?) {
                isSuccess = false
            }

        })

    return isSuccess
}

/**
 * With a blank URL the given callback is never invoked.
 */
fun ImageView.loadUrlWithCallback(url: String, context: Context, callback: Callback) {
    if (url.isBlank()) {
        return
    }

    Picasso.get()
        .load(url)
        .resize(200, 200)
        .centerCrop()
        .into(this, callback)
}

/**
 * To load resource from drawable
 *
 * @param iconResourceId of the icon
 */
fun ImageView.loadResource(iconResourceId: Int) {
    // Resolves the drawable with the view's own context.
    setImageDrawable(ContextCompat.getDrawable(context, iconResourceId))
}

/*
* Load image from url
* */
fun ImageView.loadUrl(imageUrl: String?) {
    loadUrl(imageUrl, null)
}

/**
 * To load image using picasso
 *
 * @param imageUrl     Complete URL of the image
 * @param callback     Optional callback for the load result
 */
fun ImageView.loadUrl(imageUrl: String?, callback: Callback?) {
    // Returning here means the callback gets neither onSuccess nor onError.
    if (imageUrl.isNullOrEmpty()) {
        return
    }

    Picasso.get()
        .load(imageUrl)
        .into(this, callback)
}

/**
 * To load image using picasso
 *
 * @param imageUrl     Complete URL of the image
 * @param callback     Callback when Image is being downloaded
 */
fun ImageView.loadUrlWithCallback(imageUrl: String, callback: Callback) {
    // Forwards both outcomes unchanged. For a null or empty URL neither is called.
    loadUrl(imageUrl, object : Callback {
        override fun onSuccess() {
            callback.onSuccess()
        }

        override fun onError(e: Exception?) {
            callback.onError(e)
        }
    })
}

/**
 * Displays Qr code for the given value on the given imageView.
 *
 * @param value the string value to be printed on the Qr code.
 */
fun ImageView.showQrCode(value: String) {
    // The QR bitmap is generated on the calling thread before being set.
    setImageDrawable(
        BitmapDrawable(
            resources,
            QRCode.from(value).bitmap()
        )
    )
}
