/*
 * Robolectric tests that drive the settings screen through its views, then check the preferences,
 * face files, started activities and services, dialogs and toasts it leaves. They also follow the
 * TrainingActivity, AppList and HelpActivity it opens through their own lifecycles. Several tests
 * build a second instance to show that a choice was stored rather than held in memory.
 */
package com.elroria.facelock.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elroria.facelock.free.helper.TrainHelper;
import com.tool.screenlock.LockscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit makes a new test object for each test; prefs is the same default preferences file that
     * AppList and the settings screen read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's drawable shadow reports the resource a background was loaded from, which tells
     * the plain circle marker from circle_green.
     */
    private static int marker(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Returns the next intent the activity started, or null when the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog dialog(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the paused main looper, such as a toast, before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsSetupStatusAndSizesRows() {
        SettingsActivity activity = start();
        assertTrue(text(activity, R.id.trainFaceText).contains("Please train face"));
        assertTrue(text(activity, R.id.passwordText).contains("Please set manual password"));
        assertEquals(R.drawable.circle, marker(activity, R.id.step1));
        assertEquals(R.drawable.circle, marker(activity, R.id.step2));
        assertEquals(R.drawable.circle, marker(activity, R.id.step3));
        // The second child of the eighth menu row is half the screen width by integer division:
        // 1080 or 1081 pixels both give 540.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        LinearLayout row = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.menuWrapper)).getChildAt(7);
        assertEquals(width * 5 / 10, row.getChildAt(1).getLayoutParams().width);
        assertNotNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void missingPermissionsAreRequestedAndDenialIsToasted() {
        SettingsActivity activity = start();
        // The last request holds four permissions with CAMERA second, matching the four results
        // passed below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[1]);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Denying only the second permission is enough for the warning toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, PackageManager.PERMISSION_DENIED, granted, granted});
        assertTrue(ShadowToast.showedToast("Missing permissions!!!"));
        ShadowToast.reset();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, granted, granted, granted});
        assertFalse(ShadowToast.showedToast("Missing permissions!!!"));
    }

    @Test
    public void trainFaceKeepsCameraPictureButNotCancelledOne() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Intent training = click(settings.get(), R.id.trainFace);
        assertEquals(TrainingActivity.class.getName(), training.getComponent().getClassName());

        // The same training intent is used for two separate runs, one cancelled and one returning
        // a picture.
        TrainingActivity cancelled = Robolectric.buildActivity(TrainingActivity.class, training).setup().get();
        Intent camera = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled result with no data still finishes the activity and writes no face file.
        shadowOf(cancelled).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertFalse(TrainHelper.isTrained(app));

        TrainingActivity taken = Robolectric.buildActivity(TrainingActivity.class, training).setup().get();
        // The 8 by 8 bitmap under the data extra is what TrainingActivity reads and saves as
        // face.png.
        shadowOf(taken).receiveResult(shadowOf(taken).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The settings screen must be paused and resumed before its status text and step1 marker
        // show the new face file.
        settings.pause().resume();
        assertTrue(text(settings.get(), R.id.trainFaceText).contains("Complete"));
        assertEquals(R.drawable.circle_green, marker(settings.get(), R.id.step1));
    }

    @Test
    public void passwordIsSavedOnlyWithFourCharacters() {
        SettingsActivity activity = start();
        AlertDialog dialog = dialog(activity, R.id.password);
        ((EditText) shadowOf(dialog).getView()).setText("abc");
        ok(dialog);
        assertEquals("It is too short. You should input at least 4 characters !", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("prefPassword", null));
        assertEquals(R.drawable.circle, marker(activity, R.id.step2));

        dialog = dialog(activity, R.id.password);
        ((EditText) shadowOf(dialog).getView()).setText("abcd");
        ok(dialog);
        assertEquals("abcd", prefs.getString("prefPassword", null));
        assertTrue(text(activity, R.id.passwordText).contains("Complete"));
        assertEquals(R.drawable.circle_green, marker(activity, R.id.step2));
        // each tap showed the interstitial
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void protectLevelIsSavedAndPreselected() {
        SettingsActivity activity = start();
        AlertDialog dialog = dialog(activity, R.id.protectLevel);
        Spinner levels = (Spinner) shadowOf(dialog).getView();
        // With nothing stored the spinner opens at 0; after choosing 2, the stored key holds 2 and
        // the reopened dialog starts there.
        assertEquals(0, levels.getSelectedItemPosition());
        levels.setSelection(2);
        ok(dialog);
        assertEquals(2, prefs.getInt("PROTECT_LEVEL_PREF_KEY", 0));
        dialog = dialog(activity, R.id.protectLevel);
        assertEquals(2, ((Spinner) shadowOf(dialog).getView()).getSelectedItemPosition());
    }

    @Test
    public void shareSendsStoreLink() {
        Intent share = click(start(), R.id.share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.elroria.facelock.free"));
    }

    @Test
    public void enableAppIsKeptAndBackClosesOnlyWhileEnabled() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SettingsActivity activity = start();
        CheckBox enable = activity.findViewById(R.id.enableAppBtn);
        // With fresh preferences the box starts ticked; one click stores false, and Back then
        // leaves the screen open.
        assertTrue(enable.isChecked());
        enable.performClick();
        assertFalse(prefs.getBoolean("prefEnableApp", true));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());

        // The new screen reads the stored false and starts unticked; ticking it again lets Back
        // finish the activity.
        activity = start();
        enable = activity.findViewById(R.id.enableAppBtn);
        assertFalse(enable.isChecked());
        enable.performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenLockSwitchesOnlyAfterSetup() throws Exception {
        SettingsActivity activity = start();
        CheckBox lock = activity.findViewById(R.id.enableScreenLockBtn);
        // Without a password and a face file the click is refused: the box stays unticked and no
        // service starts.
        lock.performClick();
        assertFalse(lock.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        // A password and an empty face.png are enough, since isTrained only counts entries in the
        // folder.
        prefs.edit().putString("prefPassword", "abcd").commit();
        File faces = TrainHelper.getTrainFolder(app);
        faces.mkdirs();
        new File(faces, "face.png").createNewFile();
        lock.performClick();
        assertTrue(lock.isChecked());
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.circle_green, marker(activity, R.id.step3));

        // The new screen shows the stored on state and starts the service again.
        activity = start();
        lock = activity.findViewById(R.id.enableScreenLockBtn);
        assertTrue(lock.isChecked());
        assertNotNull(shadowOf(app).getNextStartedService());
        // Emptying this queue first means the check after the click sees only the stop that the
        // click caused.
        while (shadowOf(app).getNextStoppedService() != null) {
            // drop the stops of earlier starts
        }
        lock.performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(R.drawable.circle, marker(activity, R.id.step3));
        assertFalse(start().<CheckBox>findViewById(R.id.enableScreenLockBtn).isChecked());
    }

    @Test
    public void appListKeepsTickedApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Two launcher entries are registered; AppList sorts them by nonLocalizedLabel and stores
        // their packageName.
        for (String name : new String[]{"alpha", "beta"}) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = name;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "org." + name;
            info.activityInfo.name = "org." + name + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        Intent open = click(start(), R.id.protectApps);
        assertEquals(AppList.class.getName(), open.getComponent().getClassName());

        ListView list = Robolectric.buildActivity(AppList.class, open).setup().get().getListView();
        // Other launcher entries may exist and sorting sets the order, so beta's row is found by
        // its label and the count only has to be at least two.
        int beta = 0;
        while (!"beta".equals(list.getItemAtPosition(beta).toString())) {
            beta++;
        }
        assertTrue(list.getCount() >= 2);
        // The click toggles the row before AppList's handler reads it, so org.beta is added to the
        // stored set.
        list.performItemClick(null, beta, 0);
        assertTrue(prefs.getStringSet("prefProtectedApps", null).contains("org.beta"));

        // Each rebuilt AppList reads the set again in onCreate: the row comes back ticked, and
        // after a second click the next build has no ticked rows.
        list = Robolectric.buildActivity(AppList.class, open).setup().get().getListView();
        assertTrue(list.isItemChecked(beta));
        list.performItemClick(null, beta, 0);
        list = Robolectric.buildActivity(AppList.class, open).setup().get().getListView();
        assertFalse(list.isItemChecked(beta));
        assertEquals(0, list.getCheckedItemCount());
    }

    @Test
    public void tipsShowHelpText() {
        Intent open = click(start(), R.id.tips);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
        // The content frame's first child is HelpActivity's ScrollView, whose first child is the
        // TextView holding the tips.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String tips = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(tips.contains("Train Face") && tips.contains("Protected Apps"));
    }
}
