/*
 * Remembers the last seen configuration and screen density so a caller can ask, after each
 * resource change, whether the locale, UI mode, screen layout or density differs from the previous
 * call.
 */
package com.brinovo.smartgate.utils;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

public class InterestingConfigChanges {
    final Configuration mLastConfiguration = new Configuration();
    /**
     * Starts at 0, so the first call with a nonzero density reports a change.
     */
    int mLastDensity;

    /**
     * @param res 需要检查的 Resources
     * @return 如果配置发生了影响 UI 的变化，返回 true
     */
    public boolean applyNewConfig(Resources res) {
        // updateFrom copies the new values into mLastConfiguration and returns a bitmask of the
        // fields that changed, so each call compares against the previous one.
        int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
        boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
        if (densityChanged || (configChanges&(ActivityInfo.CONFIG_LOCALE
                |ActivityInfo.CONFIG_UI_MODE
                |ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
            mLastDensity = res.getDisplayMetrics().densityDpi;
            return true;
        }
        return false;
    }
}
