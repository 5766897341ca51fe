/*
 * The login module's contract, which offers a single guest-login call.
 */
package com.meta.router.interfaces.business.login

interface ILoginModule {
    fun guestLogin()
}
