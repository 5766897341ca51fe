/*
 * Holds one app-wide callback for agreement links; while it is null, nothing handles the clicks.
 */
package app.span

object AgreementSpans {
    /** Called with the link's type and url when an agreement link is clicked. */
    var linkClickListener: ((Int, String) -> Unit)? = null
}
