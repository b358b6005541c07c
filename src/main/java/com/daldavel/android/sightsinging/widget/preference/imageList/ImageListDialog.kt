/*
 * Shows an ImageListPreference's choices as a dialog of image rows with radio buttons. newInstance
 * stores the preference key in the arguments under "key" for the base fragment to find its
 * preference. onPrepareDialogBuilder builds one ImageListItem per entry value.
 */
package com.daldavel.android.sightsinging.widget.preference.imageList

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreferenceDialogFragmentCompat
import com.daldavel.android.sightsinging.R

class ImageListDialog : ListPreferenceDialogFragmentCompat() {

    companion object {
        @JvmStatic
        fun newInstance(key: String?): ImageListDialog = ImageListDialog().apply {
            Bundle(1).apply {
                putString("key", key)
            }.also {
                arguments = it
            }
        }
    }

    override fun getPreference(): ImageListPreference {
        return super.getPreference() as ImageListPreference
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        val items = mutableListOf<ImageListItem>()
        repeat(preference.entryValues.size) {
            // An entry past the end of the image list gets resource id 0.
            val imageId = if (preference.getImages().size > it) {
                preference.getImages()[it]
            } else {
                0
            }
            // Only the entry equal to the preference's current value is marked as checked.
            items.add(
                ImageListItem(imageId, preference.entryValues[it] == preference.value)
            )
        }
        builder.setAdapter(
            ImageListPreferenceAdapter(context, R.layout.preference_image_list_item, items)
        ) { dialog, which ->
            super.onClick(dialog, which)
        }
        super.onPrepareDialogBuilder(builder)
    }
}
