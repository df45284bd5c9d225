package com.mirebex.waterapp.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.LocalHistory;
import com.google.firebase.auth.FirebaseAuth;
import com.mirebex.waterapp.app.googlefit.GoogleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.db.WaterDatabase;
import app.ui.WeightDialog;
import drive.api.FolderDrive;

/** Backup to the Drive stand-in after Google sign-in, restore from it, and the weight from Google Fit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalGoogleSignIn.class)
public class BackupTest {

    private Application app;
    private WaterDatabase db;
    private Home home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestStart.afterWelcome(app);
        db = new WaterDatabase(app);
        db.insertRegistry(250f, 0, 250f, 0);
        db.insertRegistry(440f, -1, 500f, 3);
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    @After
    public void forgetFitData() {
        LocalHistory.clear();
    }

    /** Runs the main looper until done: the Google API clients and the backup use worker threads. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The backup screen as Home opens it, its Google API client connected, sign in tapped. */
    private StoreSignInActivity signInTapped() throws InterruptedException {
        home.openStoreSignIn();
        StoreSignInActivity signIn = Robolectric.buildActivity(StoreSignInActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GoogleApiClient client = ReflectionHelpers.getField(signIn, "googleApiClient");
        idleUntil(client::isConnected);
        signIn.findViewById(R.id.sign_in_button).performClick();
        return signIn;
    }

    /** The message the backup ends with (the progress dialog shows before it). */
    private static AlertDialog messageDialog() throws InterruptedException {
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirmRestore() {
        home.confirmRestore();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBackupWrittenAfterSignInRestoresTheSameRowsIntoAnEmptiedDatabase() throws Exception {
        Object[][] registry = db.getRegistryRows();
        Object[][] servings = db.getServingSizeRows();

        StoreSignInActivity signIn = signInTapped();
        ShadowActivity.IntentForResult picker = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(picker.intent, Activity.RESULT_OK, LocalGoogleSignIn.signedIn("ann@example.com"));
        AlertDialog done = messageDialog();

        assertEquals(app.getString(R.string.backup_data_completed), shadowOf(done).getMessage().toString());
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(signIn.isFinishing());

        db.replaceRegistry(new Object[4][0]);
        db.replaceServingSizes(new Object[0][]);
        confirmRestore();

        assertArrayEquals(registry, db.getRegistryRows());
        assertArrayEquals(servings, db.getServingSizeRows());
        assertEquals(app.getString(R.string.restore_backup_done), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestoreWithNoBackupSaysSoAndKeepsTheData() {
        Object[][] registry = db.getRegistryRows();
        confirmRestore();

        assertEquals(app.getString(R.string.restore_backup_none), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(registry, db.getRegistryRows());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aSignInLeftWithNoAccountSaysTheBackupFailedAndCancelCloses() throws Exception {
        StoreSignInActivity signIn = signInTapped();
        ShadowActivity.IntentForResult picker = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertTrue(shadowOf(messageDialog()).getMessage().toString().startsWith(app.getString(R.string.backup_data_error)));
        assertNull(FolderDrive.openByTitle(app, "Backup-Aqualert"));

        StoreSignInActivity other = Robolectric.buildActivity(StoreSignInActivity.class).setup().get();
        other.findViewById(R.id.cancel_button).performClick();
        assertTrue(other.isFinishing());

        // a connection failure's resolution, left before sign in was tapped, comes back the same way
        StoreSignInActivity early = Robolectric.buildActivity(StoreSignInActivity.class).setup().get();
        early.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(messageDialog()).getMessage().toString().startsWith(app.getString(R.string.backup_data_error)));
    }

    /**
     * Fit connected as ConnectClickListener does it: Fit on, then Home's Google Fit dialog, which
     * closes once GoogleActivity has read Fit. Returns whether it closed.
     */
    private boolean connectGoogleFit() throws InterruptedException {
        AppUtils.setFitEnabled(home, true);
        Dialog connecting = home.getGoogleFitDialog();
        final boolean[] closed = {false};
        connecting.setOnDismissListener(dialog -> closed[0] = true);
        runGoogleActivity();
        return closed[0];
    }

    /** Runs the GoogleActivity that Home started and hands its result back to Home. */
    private void runGoogleActivity() throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GoogleActivity.class.getName(), started.intent.getComponent().getClassName());
        GoogleActivity fit = Robolectric.buildActivity(GoogleActivity.class, started.intent).setup().get();
        idleUntil(fit::isFinishing);
        shadowOf(home).receiveResult(started.intent, shadowOf(fit).getResultCode(), shadowOf(fit).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void googleFitConnectedInTheWeightDialogSelectsItsWeightInStones() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weight_unit", "st")
                .putBoolean("first_run", false).commit();
        ReflectionHelpers.setStaticField(WeightDialog.class, "dialogShowing", false);
        LocalHistory.addWeight("com.example.scale", System.currentTimeMillis() - 86400000L, 70f);
        home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("current", Home.SETTINGS_PAGE))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) home.pagerAdapter.pages[Home.SETTINGS_PAGE];
        settings.findPreference("weight_dialog").performClick();
        ShadowLooper.idleMainLooper();
        Dialog weight = ((DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();

        ((CheckBox) weight.findViewById(R.id.googleFitActivate)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.googleFitActive).performClick();
        runGoogleActivity();

        // 70 kg = 11.0 st
        assertEquals("11.0", ((Spinner) weight.findViewById(R.id.weight_number)).getSelectedItem());
    }

    @Test
    public void theLatestWeightInGoogleFitBecomesTheWeightInTheUnitChosen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weight_unit", "lb").commit();
        long now = System.currentTimeMillis();
        LocalHistory.addWeight("com.example.scale", now - 2 * 86400000L, 90f);
        LocalHistory.addWeight("com.example.scale", now - 86400000L, 80f);

        assertTrue(connectGoogleFit());
        assertEquals(176.4, AppUtils.getWeight(home), 0.1);
        assertTrue(AppUtils.isFitEnabled(home));
    }

    @Test
    public void withNoWeightInGoogleFitFitIsTurnedOffAndTheWeightKept() throws Exception {
        float weight = AppUtils.getWeight(home);
        assertTrue(connectGoogleFit());
        assertFalse(AppUtils.isFitEnabled(home));
        assertEquals(weight, AppUtils.getWeight(home), 0f);
    }
}
