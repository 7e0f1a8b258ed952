/*
 * Stand-in for EasyPermissions (pub.devrel.easypermissions, served only as 3.0.0 for AndroidX): it
 * asks for the permissions that are not granted yet through the Activity API.
 */
package pub.devrel.easypermissions;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public static void requestPermissions(PermissionRequest request) {
        List<String> missing = new ArrayList<>();
        for (String perm : request.mPerms) {
            if (request.mActivity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) missing.add(perm);
        }
        if (!missing.isEmpty()) {
            request.mActivity.requestPermissions(missing.toArray(new String[0]), request.mRequestCode);
        }
    }
}
