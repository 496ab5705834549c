package net.calbenor;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the app needs once the subclass has set itself up, and answers
 * through APPListener's IAPPermission listeners: true when all are granted, false otherwise.
 */
public class PermissionActivity extends AppCompatActivity {

    final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 125;

    /**
     * Contacts for the sync and the phone book, SMS for reading the code, location for tracking
     * and the maps, camera and microphone for calls and media, storage for the backups (granted
     * with the install before scoped storage).
     */
    String[] Permissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.READ_CONTACTS);
        permissions.add(android.Manifest.permission.WRITE_CONTACTS);
        permissions.add(android.Manifest.permission.RECEIVE_SMS);
        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(android.Manifest.permission.CAMERA);
        permissions.add(android.Manifest.permission.RECORD_AUDIO);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Runs after the subclass's onCreate, so the subclass has registered its listener by now.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AskPermissions();
    }

    void AskPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : Permissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            APPListener.getInstance().SetIAAPermissionRefreshListener(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // An interrupted request (no results) counts as a denial.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            APPListener.getInstance().SetIAAPermissionRefreshListener(granted);
        }
    }
}
