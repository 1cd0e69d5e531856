/*
 * Splash screen that checks storage permissions, then starts RecordService and the two Firebase
 * services and opens AddPeopleActivity. onCreate calls verifyReadWriteStoragePermissions; if it
 * returns true the app starts at once, and otherwise a permission request is pending and
 * onRequestPermissionsResult starts the app when the answer arrives. While waiting, the Facebook
 * SDK is initialised and a push-notification open is logged if the launching intent carries a
 * "push" bundle.
 */
package com.elraro.android;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.braletix.elraro.InAppPrefs;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class SplashScreenActivity extends AppCompatActivity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    public final Context splashScreenActivityContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.please_wait));

        if (verifyReadWriteStoragePermissions()) {
            startApp();
        } else {
            // Facebook initialisation and push logging run only on the path where a permission
            // request is pending.
            FacebookSdk.sdkInitialize(getApplicationContext());
            Intent intent = getIntent();
            Bundle extras = intent.getBundleExtra("push");
            if (extras != null) {
                AppEventsLogger.newLogger(this)
                        .logPushNotificationOpen(extras, intent.getAction());
            }
        }

    }

    private void startApp() {

        // Starting RecordService here means it is already running when ShowConversationActivity
        // later binds to it.
        Intent intent = new Intent(SplashScreenActivity.this, RecordService.class);
        startService(intent);
        Intent refreshToken = new Intent(SplashScreenActivity.this, MyFirebaseInstanceIDService.class);
        startService(refreshToken);

        Intent messagingService = new Intent(SplashScreenActivity.this, MyFirebaseMessagingService.class);
        startService(messagingService);

        Intent mainIntent = new Intent(SplashScreenActivity.this, AddPeopleActivity.class);
        // This screen finishes before the next activity starts, so back never returns to the
        // splash; the fade transition is set after both, so it applies.
        finish();

        startActivity(mainIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Returns true when the app can start at once: below API 23 runtime permissions do not exist,
     * and from API 23 both storage permissions must already be granted.
     */
    public boolean verifyReadWriteStoragePermissions() {
        // On Huawei devices the system protected-apps screen is opened once; the stored flag
        // keeps it from opening again.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !InAppPrefs.getIsProtected(this)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
            InAppPrefs.updateIsProtectedInSharedPrefs(this, true);
        }

        // Storage Permissions
        String[] PERMISSIONS_READ_WRITE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionReadExternalStorage = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWriteExternalStorage = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A request is made when either permission is denied. If both are granted, the app
            // starts directly.
            if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED ||
                    permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                // Request code 101 is the case handled in onRequestPermissionsResult, and
                // returning false leaves startApp to that callback.
                ActivityCompat.requestPermissions(this, PERMISSIONS_READ_WRITE, 101);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {

                // grantResults is indexed with the same i, so the two arrays are treated as
                // parallel; an empty result, as from a cancelled request, skips the loop.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    // granted drops to 0 if WRITE or READ is denied, and for any other permission
                    // name.
                    int granted = 1;
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            ? grantResult != PackageManager.PERMISSION_GRANTED
                            : !permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    || grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = 0;
                    }

                    if (granted == 2) {
                        startApp();
                        return;
                    }
                }

                // The app is started whether or not the permissions were granted
                startApp();
            }
            break;

            default:
                break;
        }
    }


}
