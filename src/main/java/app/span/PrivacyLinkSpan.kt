/*
 * Styles privacy-policy text as a link, and on tap hands a fixed type code and page URL to the
 * shared AgreementSpans.linkClickListener, doing nothing while that listener is null.
 */
package app.span

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class PrivacyLinkSpan : ClickableSpan() {
    override fun onClick(widget: View) {
        AgreementSpans.linkClickListener?.invoke(
            2,
            "https://cdn.app.example/1608470094522_936.html"
        )
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#FF5000")
        ds.bgColor = Color.parseColor("#FFFFFF")
    }

}
