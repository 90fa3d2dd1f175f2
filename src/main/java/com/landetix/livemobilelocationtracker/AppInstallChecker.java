package com.landetix.livemobilelocationtracker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the PackageManager whether a package is installed on the device.
 */
public class AppInstallChecker {

    private final Context context;

    public AppInstallChecker(Context context) {
        this.context = context;
    }

    /**
     * True when the package is known to the given PackageManager, or to the context's one when
     * packageManager is null.
     */
    public boolean isAppInstalled(String packageName, PackageManager packageManager) {
        PackageManager manager = packageManager != null ? packageManager : context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
