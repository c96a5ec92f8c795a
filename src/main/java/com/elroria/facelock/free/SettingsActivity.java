/*
 * Settings screen for a face-based lock. On creation it requests missing runtime permissions,
 * initializes the external lockscreen module's preference store, wires the menu rows, colours the
 * three setup-step indicators, sizes the rows to the display width and starts ad loading. State is
 * shared through the default SharedPreferences keys "prefEnableApp", "prefPassword" and
 * "PROTECT_LEVEL_PREF_KEY", and through the "ISLOCK" flag held by SharedPreferencesUtil.
 * checkInitialData is the readiness check that every path funnels into: on create, on resume,
 * after a password is saved and around the screen-lock toggle, which only stays on when a face is
 * trained and a password exists.
 */
package com.elroria.facelock.free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elroria.facelock.free.helper.Helper;
import com.elroria.facelock.free.helper.TrainHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tool.screenlock.Lockscreen;
import com.tool.screenlock.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no data of its own beyond the permission list, the interstitial and the enable flag;
 * everything else is read back from preferences whenever it is needed.
 */
public class SettingsActivity extends Activity {

    private static final String TAG = "SettingsActivity";
    /**
     * Arbitrary code echoed back in onRequestPermissionsResult so the result can be matched to the
     * request made in checkAndRequestPermissions.
     */
    private static final int REQUEST_PERMISSION_CODE = 12345;
    private static final String[] REQUIRED_PERMISSION_LIST = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Filled once per activity instance in onCreate with permissions not yet granted; entries are
     * removed by value as grants arrive, so whatever remains is still denied.
     */
    private List<String> missingPermission = new ArrayList<>();
    /**
     * Created in prepareAD and reused by every showInterAd call; its listener shows it as soon as
     * a load finishes.
     */
    private InterstitialAd interstitial;
    /**
     * Mirrors "prefEnableApp" in memory so onKeyDown can decide on the back key without reading
     * preferences.
     */
    private boolean isAppEnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window type before the content view is attached, so the layout is inflated into
        // a window that already has this type.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        setContentView(R.layout.activity_settings);
        // Order matters: prepareScreenLock must run before initialize, which reads and writes
        // "ISLOCK", and prepareAD must create the interstitial that the click handlers later load
        // through showInterAd.
        checkAndRequestPermissions();
        prepareScreenLock();
        initialize();
        checkInitialData();
        balanceUI();
        prepareAD();
    }

    /**
     * Request dangerous permissions
     */
    private void checkAndRequestPermissions() {
        for (String p : REQUIRED_PERMISSION_LIST) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(p);
            }
        }
        // A runtime request is only made on API 23 and above; nothing is requested when every
        // listed permission already reports granted.
        if (!missingPermission.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, missingPermission.toArray(new String[missingPermission.size()]), REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // grantResults[i] belongs to permissions[i], so each granted name is removed from the
            // list. Example: CAMERA and READ_EXTERNAL_STORAGE requested, only CAMERA granted, so
            // READ_EXTERNAL_STORAGE stays and the toast below appears.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    missingPermission.remove(permissions[i]);
                }
            }
        }
        // Checked whatever the request code. An empty grantResults, as when the request is
        // interrupted, removes nothing and also leads to the toast.
        if (!missingPermission.isEmpty()) {
            Toast.makeText(this, "Missing permissions!!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prepare the application lockscreen(this is an external module to support lock screen)
     */
    private void prepareScreenLock() {
        try {
            // Any failure is only logged, so the screen still opens, but the "ISLOCK" reads in
            // initialize and checkInitialData depend on this initialization.
            SharedPreferencesUtil.init(this);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Prepare advertise screen
     */
    public void prepareAD() {
        try {
            // The banner ad is requested once per creation. Any exception here, for example a
            // missing adView, is logged and leaves interstitial unassigned.
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            mAdView.loadAd(adRequest);

            // Create the interstitial.
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

            // Create ad listener.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitial.show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Show advertisement every time press button
     */
    private void showInterAd() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }

    /**
     * balance the user interface
     */
    public void balanceUI() {
        // Splits the display width 20/50/30 percent across the logo, text and toggle of every row.
        // Example: width 1080 gives 216, 540 and 324. Multiplying before dividing keeps integer
        // precision; 1079 gives 215, 539 and 323.
        int displaySize[] = Helper.getDisplaySize(this);
        int width = displaySize[0];
        LinearLayout menuWrapper = findViewById(R.id.menuWrapper);
        int numItems = menuWrapper.getChildCount();
        for (int i = 0; i < numItems; i++) {
            // Assumes every child of menuWrapper is a LinearLayout with at least three children;
            // any other layout shape throws here.
            LinearLayout row = (LinearLayout) menuWrapper.getChildAt(i);
            View logo = row.getChildAt(0);
            // The layout params are changed in place without a relayout request, which works
            // because this runs from onCreate before the first layout pass.
            logo.getLayoutParams().width = width * 2 / 10;
            View text = row.getChildAt(1);
            text.getLayoutParams().width = width * 5 / 10;
            View enable = row.getChildAt(2);
            enable.getLayoutParams().width = width * 3 / 10;
        }
    }

    /**
     * Intialize the menu
     */
    public void initialize() {
        LinearLayout trainButton = findViewById(R.id.trainFace);
        trainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ad load starts first, then training opens; the interstitial appears whenever
                // loading finishes.
                showInterAd();
                // Launching activity
                Intent i = new Intent(SettingsActivity.this, TrainingActivity.class);
                startActivity(i);
            }
        });

        LinearLayout passwordButton = findViewById(R.id.password);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInterAd();
                showPasswordDialog();
            }
        });

        // The protected-apps, protect-level, tips and share rows do not trigger an interstitial
        // load.
        LinearLayout protectedAppsBtn = findViewById(R.id.protectApps);
        protectedAppsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Launching activity
                Intent i = new Intent(SettingsActivity.this, AppList.class);
                startActivity(i);
            }
        });

        LinearLayout protectLevelBtn = findViewById(R.id.protectLevel);
        protectLevelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProtectLevelDialog();
            }
        });

        LinearLayout tipsBtn = findViewById(R.id.tips);
        tipsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Launching activity
                Intent i = new Intent(SettingsActivity.this, HelpActivity.class);
                startActivity(i);
            }
        });

        LinearLayout shareBtn = findViewById(R.id.share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share();
            }
        });

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Defaults to true when the key has never been stored, so a fresh install starts enabled.
        isAppEnable = prefs.getBoolean("prefEnableApp", true);
        CheckBox enableAppButton = findViewById(R.id.enableAppBtn);
        enableAppButton.setChecked(isAppEnable);
        enableAppButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        showInterAd();
                        isAppEnable = isChecked;
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean("prefEnableApp", isChecked);
                        // commit writes synchronously, so the new value is on disk before the
                        // handler returns.
                        ed.commit();
                    }
                });

        // On every creation the lockscreen service is started or stopped to match the stored flag,
        // and the flag is written back with the same value.
        boolean isLock = SharedPreferencesUtil.get("ISLOCK");
        if (isLock) {
            Lockscreen.getInstance(this).startLockscreenService();
            SharedPreferencesUtil.setBoolean("ISLOCK", true);
        } else {
            Lockscreen.getInstance(this).stopLockscreenService();
            SharedPreferencesUtil.setBoolean("ISLOCK", false);
        }

        final CheckBox enableScreenLockBtn = findViewById(R.id.enableScreenLockBtn);
        enableScreenLockBtn.setChecked(isLock);
        enableScreenLockBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Refuses to change the lock while setup is incomplete. Forcing the box
                        // off re-enters this listener with isChecked false, and that pass returns
                        // early again, so the service and "ISLOCK" stay as they were and the
                        // readiness toasts appear twice.
                        if (!checkInitialData()) {
                            enableScreenLockBtn.setChecked(false);
                            return;
                        }
                        if (isChecked) {
                            Lockscreen.getInstance(SettingsActivity.this)
                                    .startLockscreenService();
                            SharedPreferencesUtil.setBoolean("ISLOCK", true);
                        } else {
                            Lockscreen.getInstance(SettingsActivity.this)
                                    .stopLockscreenService();
                            SharedPreferencesUtil.setBoolean("ISLOCK", false);
                        }
                        // Runs again after "ISLOCK" changes so the step3 indicator follows the new
                        // state.
                        checkInitialData();
                        showInterAd();
                    }
                });
    }

    /**
     * Get app details
     */
    private void callApp(String strPackage) {
        try {
            // The market scheme is resolved by a store app on the device. If nothing handles it,
            // the exception is logged and nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strPackage));
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Check and change status button
     *
     * @return application is ready or not
     */
    public boolean checkInitialData() {
        try {
            TextView trainFaceText = findViewById(R.id.trainFaceText);
            TextView passwordText = findViewById(R.id.passwordText);

            View step1 = findViewById(R.id.step1);
            View step2 = findViewById(R.id.step2);
            View step3 = findViewById(R.id.step3);

            // Each unmet step also raises a Toast, so every call, including the one from onResume,
            // can show these messages.
            boolean isTrained = TrainHelper.isTrained(getBaseContext());
            if (!isTrained) {
                Toast toastError = Toast.makeText(getApplicationContext(),
                        " Please train your face !  ", Toast.LENGTH_LONG);
                toastError.show();
                trainFaceText
                        .setText(Html
                                .fromHtml("Train Face <br/><font color=\"red\"> Please train face !!!</font>"));
                step1.setBackgroundResource(R.drawable.circle);
            } else {
                trainFaceText
                        .setText(Html
                                .fromHtml("Train Face <br/><font color=\"green\"> Complete</font>"));
                step1.setBackgroundResource(R.drawable.circle_green);
            }

            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            // Any stored string counts as set; the at-least-4-characters rule is enforced only
            // when showPasswordDialog saves a value.
            boolean isSetPassword = prefs.getString("prefPassword", null) != null;
            if (!isSetPassword) {
                Toast toastError = Toast.makeText(getApplicationContext(),
                        " Please set manual password !  ", Toast.LENGTH_LONG);
                toastError.show();
                passwordText
                        .setText(Html
                                .fromHtml("Set Password <br/> <font color=\"red\"> Please set manual password !!!</font>"));
                step2.setBackgroundResource(R.drawable.circle);
            } else {
                passwordText
                        .setText(Html
                                .fromHtml("Set manual password <br/><font color=\"green\"> Complete</font>"));
                step2.setBackgroundResource(R.drawable.circle_green);
            }

            // step3 only reflects the lock flag and has no effect on the return value.
            boolean isLocked = SharedPreferencesUtil.get("ISLOCK");
            if (isLocked) {
                step3.setBackgroundResource(R.drawable.circle_green);
            } else {
                step3.setBackgroundResource(R.drawable.circle);
            }

            // Ready means trained and a password stored; the lock state is excluded. Any
            // exception, such as a missing view, is logged and reported as not ready.
            return isTrained && isSetPassword;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Show password dialog
     */
    public void showPasswordDialog() {
        // Cancellation by back press or outside touch is disabled below, so only the OK and Cancel
        // buttons close this dialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Password");
        alert.setMessage("Please input your password ");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String pw = prefs.getString("prefPassword", null);
        if (pw != null) {
            // The existing password is prefilled as plain text in the input.
            input.setText(pw);
        }

        alert.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String value = input.getText().toString();
                        // length > 3 means at least 4 characters: "abc" is rejected and "abcd" is
                        // saved. The builder's button closes the dialog after the click in both
                        // cases, so a short entry means reopening it.
                        if (value != null && value.length() > 3) {
                            // Save the new password
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putString("prefPassword", value);
                            ed.commit();
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "You have successfully set the password.", Toast.LENGTH_LONG);
                            toast.show();
                            dialog.cancel();
                            // Refreshes the step2 indicator and the readiness toasts now that a
                            // password exists.
                            checkInitialData();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "It is too short. You should input at least 4 characters !", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves the stored password untouched.
                        return;
                    }
                });

        alert.show();
    }

    /**
     * Show protect level dialog
     */
    public void showProtectLevelDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Protect Level");
        alert.setMessage("");
        // The saved value is the spinner position: Normal 0, Medium 1, High 2.
        final String[] data = new String[]{"Normal", "Medium", "High"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, data);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        alert.setView(spinner);

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 0, Normal, when no level has been stored yet.
        spinner.setSelection(prefs.getInt(
                "PROTECT_LEVEL_PREF_KEY",
                0));

        alert.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int index = spinner
                                .getSelectedItemPosition();
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putInt("PROTECT_LEVEL_PREF_KEY",
                                index);
                        // Written on every OK, even when the selection did not change.
                        ed.commit();
                        Toast toast = Toast
                                .makeText(
                                        getApplicationContext(),
                                        "You have successfully set the protection level.",
                                        Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });

        alert.show();
    }


    /**
     * Sends a plain-text Play Store link for this package to whichever app handles ACTION_SEND. No
     * chooser is built, so a device with no handler throws ActivityNotFoundException from
     * startActivity.
     */
    public void share() {
        Intent sharingIntent = new Intent();
        // The new-task flag starts the receiving app in its own task.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        "Here is the best security app at: https://play.google.com/store/apps/details?id="
                                + getPackageName());
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
        Log.i("", " this.getPackageName() " + getPackageName());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("", "KEY PRESSED " + keyCode);
        // The back key is always consumed. It closes the screen only while the app is enabled, so
        // with "prefEnableApp" off, back does nothing here. Other keys keep the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.e("KEYCODE_BACK ", "isAppEnable >>" + isAppEnable);
                if (isAppEnable) {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Log.e("onPause ", "onPause called >>");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes the step indicators on every return to the screen, for example after training
        // in TrainingActivity.
        checkInitialData();
        super.onResume();
    }

}
