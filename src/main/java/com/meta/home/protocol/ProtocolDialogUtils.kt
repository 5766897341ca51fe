/*
 * Holds a built-in protocol config as a JSON string with a policy url and a version.
 */
package com.meta.home.protocol

object ProtocolDialogUtils {
    /** The protocol config used until the server's arrives. */
    const val escapePolicyString = "{\"policyUrl\":\"https://cdn.app.example/1608470094522_936.html\",\"version\":1}"
}
