/*
 * Adapter for the image-list dialog that renders each ImageListItem as a row with an image and a
 * radio button. A new row is inflated from the given layout, and a ViewHolder with both views is
 * kept in the row's tag, so recycled rows skip the lookups. Each call then sets the image and
 * checked state from the item at that position.
 */
package com.daldavel.android.sightsinging.widget.preference.imageList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RadioButton
import com.daldavel.android.sightsinging.R

class ImageListPreferenceAdapter(
    context: Context?,
    private val mLayoutResource: Int,
    private val mItems: List<ImageListItem>
) : ArrayAdapter<ImageListItem>(context!!, mLayoutResource, mItems) {

    class ViewHolder {
        var imageView: ImageView? = null
        var radioButton: RadioButton? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val (holder, view) = if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            try {
                val v = inflater.inflate(mLayoutResource, parent, false)
                val h = ViewHolder().apply {
                    imageView = v.findViewById(R.id.item_image_view)
                    radioButton = v.findViewById(R.id.item_radio_button)
                }
                v.tag = h
                h to v
            } catch (e: Exception) {
                e.printStackTrace()
                // If inflating fails, ArrayAdapter's own view is returned for this position
                // instead.
                return super.getView(position, null, parent)
            }
        } else {
            // A recycled view is assumed to be a row made here, carrying a ViewHolder tag.
            convertView.tag as ViewHolder to convertView
        }

        val item = mItems[position]
        holder.imageView?.setImageResource(item.resourceId)
        holder.radioButton?.isChecked = item.isChecked

        return view
    }
}
