/*
 * Checks a set of runtime permissions and requests only those not yet granted. When every one is
 * already granted, which includes the case where none are passed, it shows a toast and returns
 * true. Otherwise it asks for the missing ones under requestCode and returns false, and the answer
 * arrives in the activity's permission-result callback.
 */
package com.jalrenix.fo4book.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.R;

import java.util.ArrayList;

public class PermissionHelper {

    public static boolean checkAndRequestPermissions(Activity activity, int requestCode, String... permissions){
        ArrayList<String> permissionsRequired = new ArrayList<>();
        boolean grantedResult = true;
        for (String perm : permissions){
            boolean granted = ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED;
            grantedResult &= granted;
            if (!granted){
                 permissionsRequired.add(perm);
            }
        }
        if (grantedResult){
            PlayerViewUtil.showToast(activity.getString(R.string.main47));
            return true;
        }
        else {
            // Example: if three permissions are passed and one is denied, only that one is
            // requested.
            ActivityCompat.requestPermissions(activity, permissionsRequired.toArray(new String[permissionsRequired.size()]), requestCode);
            return false;
        }
    }
}
