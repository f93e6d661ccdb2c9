/*
 * Receives permission outcomes: either the granted list alone, which may be null, or the granted
 * and denied lists together.
 */
package kr.co.velvinix.truestepsigong.lib.common.permission;

import java.util.List;

public interface PermissionListener {

    /**
     * Permission granted.
     */
    void onPermissionGranted(List<String> grantedPermissions);

    void onPermissionDenied(List<String> grantedPermissions, List<String> deniedPermissions);

}
