/*
 * Robolectric checks for PermissionHelper. setUp asks for both storage permissions under request
 * code 7 and records each callback as a word in a shared buffer. The tests then feed results back
 * through onRequestPermissionsResult, or grant the permissions first and ask again.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Callback words are appended in order, so the final string shows the sequence of outcomes.
     */
    private final StringBuilder calls = new StringBuilder();
    private Activity activity;
    private PermissionHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        helper = new PermissionHelper();
        helper.request(activity, STORAGE, 7, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                calls.append("granted ");
            }

            @Override
            public void onDenied() {
                calls.append("denied ");
            }
        });
    }

    @Test
    public void asksForMissingPermissionsAndJudgesTheResult() {
        // Nothing is granted yet, so the helper must have made a system request with code 7.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A result for a different code, here 8, is ignored and leaves the buffer empty.
        helper.onRequestPermissionsResult(8, STORAGE, new int[]{GRANTED, GRANTED});
        assertEquals("", calls.toString());
        // An empty result counts as denied, and so does one denial out of two; only the
        // all-granted result calls onGranted.
        helper.onRequestPermissionsResult(7, new String[0], new int[0]);
        helper.onRequestPermissionsResult(7, STORAGE, new int[]{GRANTED, DENIED});
        helper.onRequestPermissionsResult(7, STORAGE, new int[]{GRANTED, GRANTED});
        assertEquals("denied denied granted ", calls.toString());
    }

    @Test
    public void grantsAtOnceWhenNothingIsMissing() {
        // Both permissions are granted beforehand, so request calls onGranted at once without
        // asking the system.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        calls.setLength(0);
        helper.request(activity, STORAGE, 9, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                calls.append("granted now");
            }

            @Override
            public void onDenied() {
            }
        });
        assertEquals("granted now", calls.toString());
    }
}
