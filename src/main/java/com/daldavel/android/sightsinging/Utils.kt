/*
 * Shared UI helpers: dp/px conversion from the system display metrics, alert dialogs built from
 * resource ids or strings, opening links, merging two LiveData streams, a one-shot layout callback
 * and a background flash animation. For the flash, showFlashEffect posts to the main looper and
 * calls handleOptionClick twice; each call starts a 100 ms fade to translucent yellow, runs its
 * callback, then starts a 500 ms fade back on the same drawable. The last getters return
 * package-level values.
 */
package com.daldavel.android.sightsinging

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

private const val TAG = "Utils"

// DIP = Density independent pixel
fun convertDipToPx(dip: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().displayMetrics
    )
}

// DIP = Density independent pixel
fun convertPxToDip(px: Float): Float {
    // On a 2.0 density screen oneDip is 2, so 30 px becomes 15 dip.
    val oneDip = convertDipToPx(1f)
    return px / oneDip
}

fun displayAlertDialog(
    context: Context,
    title: Int?,
    message: Int,
    callbackOnOkButton: (() -> Unit)? = null
) {
    // A null title id stays null, so the string overload shows no title.
    val displayTitle: String? = title?.let { context.resources.getString(title) }
    val displayMessage: String = context.resources.getString(message)
    displayAlertDialog(context, displayTitle, displayMessage, callbackOnOkButton)
}

fun displayAlertDialog(
    context: Context,
    title: String?,
    message: String,
    callbackOnOkButton: (() -> Unit)? = null,
    okButtonText: Int = R.string.ok
) {
    val builder = AlertDialog.Builder(context)
    if (title != null) {
        builder.setTitle(title)
    }
    builder.setMessage(message)
    // The button text is a string resource id; with no callback, tapping it only dismisses.
    builder.setPositiveButton(okButtonText) { _, _ ->
        if (callbackOnOkButton != null) {
            callbackOnOkButton()
        }
    }
    val alertDialog: AlertDialog = builder.create()
    // The background is set after create() because the window is reached through the built dialog;
    // a null window leaves the default background.
    alertDialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
    // Only outside touches are blocked; the back key can still cancel without running the
    // callback.
    alertDialog.setCanceledOnTouchOutside(false)
    alertDialog.show()
}

fun getToolbarTextSize(context: Context): Float {
    // Japanese gets 18 and every other language 20.
    return if (getLanguage(context) == "ja") {
        18.0F
    } else {
        20.0F
    }
}

fun openUrl(url: String, activity: Activity) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // With no app able to handle the link, the failure is only logged and the caller sees
        // nothing.
        Log.e(TAG, "Failed to open an url: $url")
    }
}

fun getColorWithAlpha(context: Context, colorId: Int, alpha: Double): Int {
    // alpha is a fraction from 0 to 1, truncated to 0..255; 0.7 gives 178. Values that leave that
    // range make setAlphaComponent throw.
    return ColorUtils.setAlphaComponent(
        ContextCompat.getColor(context, colorId), (255 * alpha).toInt()
    )
}

// This function is used to combine two LiveData objects to create a new LiveData object that emits
// a value whenever either of the original LiveData objects emits a value.
inline fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    crossinline block: (T?, K?) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Each source re-runs block with both current values, so the side that has not yet emitted is
    // passed as null.
    result.addSource(this) {
        result.value = block(this.value, liveData.value)
    }
    result.addSource(liveData) {
        result.value = block(this.value, liveData.value)
    }
    return result
}

// Runs func once, as soon as the view has been laid out with a non-zero size
inline fun View.afterLayout(crossinline func: (View) -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Zero-size passes are ignored; the listener is removed before func runs so func fires
            // once.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                func(this@afterLayout)
            }
        }
    })
}

// Flashes the background twice, with delays between the flashes
fun showFlashEffect(context: Context, background: GradientDrawable) {
    // The first flash starts 300 ms after the call, the second 600 ms later, at 900 ms.
    Handler(Looper.getMainLooper()).postDelayed({
        handleOptionClick(context, background) {
            Handler(Looper.getMainLooper()).postDelayed({
                handleOptionClick(context, background) {}
            }, 600)
        }
    }, 300)
}

fun handleOptionClick(
    context: Context,
    background: GradientDrawable,
    funcToExecute: () -> Unit
) {
    animateCellBackgroundOnClick(context, background)
    // The callback runs synchronously, after the fade-in starts and before the fade-out starts.
    funcToExecute()
    animateCellBackgroundAfterClick(context, background)
}

private fun animateCellBackgroundOnClick(context: Context, background: GradientDrawable) {
    val clickedFrom = ContextCompat.getColor(context, R.color.backgroundColor)
    val clickedTo = getColorWithAlpha(context, R.color.lightYellowColor, 0.7)
    // "color" makes the animator call GradientDrawable.setColor with each value ArgbEvaluator
    // blends between the two colors.
    ObjectAnimator.ofObject(background, "color", ArgbEvaluator(), clickedFrom, clickedTo)
        .setDuration(100).start()
}

private fun animateCellBackgroundAfterClick(context: Context, background: GradientDrawable) {
    val clickedFrom = ContextCompat.getColor(context, R.color.backgroundColor)
    val clickedTo = getColorWithAlpha(context, R.color.lightYellowColor, 0.7)
    ObjectAnimator.ofObject(background, "color", ArgbEvaluator(), clickedTo, clickedFrom)
        .setDuration(500).start()
}

fun getSetting() = setting

fun getLetterSeeds() = letterSeeds

fun getSubscriptionMaintenanceUrl() = subscriptionMaintenanceUrl
