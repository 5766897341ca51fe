/*
 * An ImageView that loads a url through ImageLoader; a null url leaves the placeholder showing,
 * because into returns early.
 */
package com.meta.widget.img

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import lib.app.common.image.ImageLoader

class MetaImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    /** Shows [placeholder] until the image at [url] is loaded. */
    fun loadImage(url: String?, placeholder: Int) {
        setImageResource(placeholder)
        ImageLoader.from(context).load(url).into(this)
    }
}
