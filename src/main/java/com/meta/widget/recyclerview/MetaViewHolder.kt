/*
 * A view holder that looks views up by id on its item view; each call searches the view tree
 * again.
 */
package com.meta.widget.recyclerview

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MetaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun getView(id: Int): View = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence) {
        itemView.findViewById<TextView>(id).text = text
    }
}
