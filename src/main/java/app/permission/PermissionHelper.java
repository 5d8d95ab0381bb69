/*
 * Asks for a set of runtime permissions and reports one result through a callback. request stores
 * the activity, request code and callback. It then grants at once, below API 23 or when nothing is
 * missing, or asks the system only for the missing permissions. The activity must pass its
 * permission result to onRequestPermissionsResult, which checks the stored code and grants only
 * when every result is granted.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    /**
     * Set by request and read when the result arrives, so request must run first; a later request
     * replaces these values.
     */
    private Activity activity;
    private int requestCode;
    private PermissionCallback callback;

    public void request(Activity act, String[] permissions, int code, PermissionCallback callback) {
        this.activity = act;
        this.requestCode = code;
        this.callback = callback;

        // Below API 23 permissions are granted at install time
        if (!needsRuntimePermission()) {
            callback.onGranted();
        } else {
            requestMissing(permissions, code);
        }
    }

    private boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void requestMissing(String[] permissions, int code) {
        String[] missing = filterUngranted(permissions);

        // With nothing missing no system dialog appears and onGranted runs at once.
        if (missing.length == 0) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing, code);
        }
    }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private String[] filterUngranted(String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String p : permissions) {
            if (!isPermissionGranted(p)) result.add(p);
        }
        return result.toArray(new String[0]);
    }

    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        // Results for other request codes are ignored.
        if (code != requestCode) return;

        // An empty result array, as when the request is interrupted, counts as a denial.
        if (results.length <= 0) {
            callback.onDenied();
            return;
        }

        // One denied permission, for example one of three, makes the whole request denied.
        for (int r : results) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }

        callback.onGranted();
    }
}
