/*
 * Permission checker for fine and coarse location together; both must be granted to reach the
 * granted callback.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.Manifest;
import android.app.Activity;

public class LocationPermissionChecker extends BasePermissionChecker {
    public LocationPermissionChecker(Activity activity) {
        super(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
