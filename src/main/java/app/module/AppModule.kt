/*
 * Implements the app side of IAppModule, registered with ARouter at "/app/module" so other modules
 * can call into app code. Each override forwards at once to one app helper: build time from a
 * string resource, protocol defaults from ProtocolDialogUtils, crash notices to CrashHandler, and
 * unread counts and boot timings to MainHelper.
 */
package app.module

import com.alibaba.android.arouter.facade.annotation.Route
import com.meta.box.MainHelper
import com.meta.common.base.LibApp
import com.meta.home.protocol.ProtocolDialogUtils
import com.meta.router.interfaces.IAppModule
import com.tools.growth.sword.vivo.R
import app.core.module.crash.CrashHandler

@Route(path = "/app/module", name = "主页模块")
class AppModule : IAppModule {

    override fun buildTime(): String {
        return LibApp.context.getString(R.string.build_time) ?: ""
    }

    override fun getProtocolDefaultConfigParams(): String {
        return ProtocolDialogUtils.escapePolicyString
    }

    override fun onHappenCrash(first: Boolean) {
        CrashHandler.onHappenCrash(first)
    }

    override fun updateBottomTabRedDot(unReadCount: Int) {
        MainHelper.getBottomTabRedDot().postValue(unReadCount)
    }

    override fun reportBootTime(
        isFirstLoad: Boolean,
        isForeground: Boolean,
        referrer: String,
        className: String
    ) {
        MainHelper.showAppBootTime(isFirstLoad, isForeground, referrer, className)
    }

}
