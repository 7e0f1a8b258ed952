/*
 * Stand-in for EasyPermissions (pub.devrel.easypermissions, served only as 3.0.0 for AndroidX): it
 * asks for the permissions that are not granted yet through the Activity API.
 */
package pub.devrel.easypermissions;

import android.app.Activity;

public final class PermissionRequest {
    final Activity mActivity;
    final int mRequestCode;
    final String[] mPerms;

    private PermissionRequest(Activity activity, int requestCode, String[] perms) {
        mActivity = activity;
        mRequestCode = requestCode;
        mPerms = perms;
    }

    public static final class Builder {
        private final Activity mActivity;
        private final int mRequestCode;
        private final String[] mPerms;

        public Builder(Activity activity, int requestCode, String... perms) {
            mActivity = activity;
            mRequestCode = requestCode;
            mPerms = perms;
        }

        /** The rationale dialog's buttons; this stand-in shows no rationale. */
        public Builder setPositiveButtonText(int resId) {
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(mActivity, mRequestCode, mPerms);
        }
    }
}
