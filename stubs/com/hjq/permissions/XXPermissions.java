// Stand-in for XXPermissions (com.hjq.permissions, not served here): reads grants from Android and asks
// for the missing ones through a headless fragment, reporting Android's answer to OnPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) if (!this.permissions.contains(p)) this.permissions.add(p);
        return this;
    }

    /** All granted: hasPermission(all, true) at once; otherwise Android is asked for the missing ones. */
    public void request(final OnPermission callback) {
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) if (!isHasPermission(activity, p)) missing.add(p);
        if (missing.isEmpty()) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        // Every missing permission is requested here through Android's runtime request, including
        // special ones such as the overlay or install-packages permission; XXPermissions sends
        // those special ones to their own settings screens instead.
        activity.runOnUiThread(() -> {
            RequestFragment fragment = new RequestFragment();
            fragment.requested = new ArrayList<>(permissions);
            fragment.missing = missing;
            fragment.callback = callback;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), RequestFragment.CODE);
        });
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Opens the app's page in the system settings. */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Headless fragment that asks Android and reports its answer, then removes itself. */
    public static class RequestFragment extends Fragment {
        static final String TAG = "XXPermissions";
        static final int CODE = 0x3f1;
        List<String> requested, missing;
        OnPermission callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != CODE || callback == null) return;
            List<String> answered = Arrays.asList(permissions), granted = new ArrayList<>(), denied = new ArrayList<>();
            boolean quick = false;
            for (String p : requested) {
                int i = answered.indexOf(p);
                if (!missing.contains(p) || (i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    quick |= !shouldShowRequestPermissionRationale(p);
                }
            }
            OnPermission cb = callback;
            callback = null;
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) cb.hasPermission(granted, denied.isEmpty());
            if (!denied.isEmpty()) cb.noPermission(denied, quick);
        }
    }
}
