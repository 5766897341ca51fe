// Stand-in for the sign-in service: a guest login gives a new local user id.
package com.meta.login

import com.meta.router.interfaces.business.login.ILoginModule
import java.util.UUID
import sdk.core.util.UserInfo

class GuestLoginModule : ILoginModule {
    override fun guestLogin() {
        UserInfo.setUserId("guest-" + UUID.randomUUID())
    }
}
