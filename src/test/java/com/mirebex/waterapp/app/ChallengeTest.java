/*
 * Drives Home under Robolectric through the challenge's register and sign-in dialogs. setUp seeds
 * the database with a join code and two teams. start() builds Home and returns the dialog it
 * opened last. The fill, tap, register and signIn helpers act on that dialog. The tests then check
 * the outcome through read() on the database, FirebaseAuth's current user, the stored preferences
 * and the Today page's ranking card. Every helper that sets off asynchronous work idles the main
 * looper, so auth and database callbacks have run before the next assertion.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;


/**
 * The challenge: registration and sign-in against the Firebase stand-ins, whose server data
 * (/config/code, /teams) the tests seed, and the progress a challenge member's drinks send.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set only by start(), and read by rankingCardVisibility() and the tests, so start() must run
     * before either.
     */
    private Home home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = TestStart.afterWelcome(app);
        // The code a registration must match; aWrongCodeDeletesTheNewAccount enters "H2" to miss
        // it.
        seed("config/code", "H2O");
        // Team t1 is named Zeta and t2 Alpha, so a list sorted by name puts t2 first, the inverse
        // of the id order; the first test relies on this.
        seed("teams/t1/name", "Zeta");
        seed("teams/t1/label", "Zeta team");
        seed("teams/t2/name", "Alpha");
        seed("teams/t2/label", "Alpha team");
    }

    /**
     * A slash-separated key in updateChildren writes the nested node at that path and leaves its
     * siblings in place, so successive seeds build up /teams/t1 and /teams/t2 side by side; no
     * completion listener is given, so nothing waits on the write.
     */
    private static void seed(String path, Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(path, value);
        FirebaseDatabase.getInstance().getReference().updateChildren(update, null);
    }

    /**
     * A one-element array carries the value out of the anonymous listener, which can only capture
     * effectively final locals; it stays null for an absent path or a cancelled read, which is how
     * assertNull(read("users")) proves no record was written.
     */
    private static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is delivered through the main looper, so idling it here makes the value
        // present before it is returned.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /** Opens Home as the app starts it; returns the dialog shown last. */
    private Dialog start() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window; the idle then lets dialogs posted during startup appear, so getLatestDialog
        // returns the one Home opened.
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        // An EditText without an error gives null, which is passed through so tests can assertNull
        // or compare strings.
        return error == null ? null : error.toString();
    }

    private static void tap(Dialog dialog, int id) {
        // The idle after the click lets the auth and database tasks the click starts complete,
        // including any dialog dismissal they cause.
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The display name is always "Ana"; the register dialog's submit button shares the id
     * sign_in_button with the login dialog's.
     */
    private static void register(Dialog dialog, String email, String password, String code) {
        fill(dialog, R.id.user, email);
        fill(dialog, R.id.pass, password);
        fill(dialog, R.id.name, "Ana");
        fill(dialog, R.id.code, code);
        tap(dialog, R.id.sign_in_button);
    }

    private static void signIn(Dialog dialog, String email, String password) {
        fill(dialog, R.id.user, email);
        fill(dialog, R.id.pass, password);
        tap(dialog, R.id.sign_in_button);
    }

    private int rankingCardVisibility() {
        // Reads the card on the Today page's view, so the pager must have created that page, which
        // start() does.
        return home.pagerAdapter.pages[Home.TODAY_PAGE].getView().findViewById(R.id.challenge_ranking_card).getVisibility();
    }

    @Test
    public void registeringJoinsTheChosenTeamAndASignInOnAnotherDeviceReadsItBack() {
        // The goal in preferences before registration is what registration stores as the user's
        // dailygoal, checked below as 2000.
        prefs.edit().putInt("water_intake", 2000).commit();
        Dialog register = start();
        assertTrue(register instanceof RegisterChallengeDialog);
        assertEquals(View.GONE, rankingCardVisibility());
        // the teams come ordered by name
        Spinner teams = register.findViewById(R.id.teams);
        // Each spinner item is a String array of id then label, so [0] of the first item is t2
        // (Alpha) and [1] of the second is t1's label.
        assertEquals("t2", ((String[]) teams.getAdapter().getItem(0))[0]);
        assertEquals("Zeta team", ((String[]) teams.getAdapter().getItem(1))[1]);
        // Index 1 is t1, because Alpha sorts before Zeta.
        teams.setSelection(1);
        ShadowLooper.idleMainLooper();

        register(register, "ana@example.com", "secret1", "H2O");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("t1", read("users/" + uid + "/teamid"));
        assertEquals(2000L, read("users/" + uid + "/dailygoal"));
        // The new member is listed under the team's userid node with 0 as its value.
        assertEquals(0L, read("teams/t1/userid/" + uid));
        assertEquals("t1", AppUtils.getChallengeId(app));
        assertFalse(register.isShowing());
        assertEquals(View.VISIBLE, rankingCardVisibility());

        // the record as the challenge has it later, read by a sign-in on a new device
        seed("users/" + uid + "/totalconsumption", 750.0);
        FirebaseAuth.getInstance().signOut();
        // Clearing preferences acts as a fresh device; welcome_shown and overlay_enabled are
        // written back so Home opens as it did at the first start.
        prefs.edit().clear().putBoolean("welcome_shown", true).putBoolean("overlay_enabled", false).commit();
        // Cancelling the register dialog opens the login dialog, which signIn then fills.
        tap(start(), R.id.cancel_button);
        signIn(ShadowDialog.getLatestDialog(), "ana@example.com", "secret1");

        assertEquals("t1", AppUtils.getChallengeId(app));
        assertEquals(uid, AppUtils.getStoredUid(app));
        assertEquals(750f, prefs.getFloat("total_consumption", 0f), 0.01f);
        assertEquals(View.VISIBLE, rankingCardVisibility());
    }

    @Test
    public void aWrongCodeDeletesTheNewAccount() {
        Dialog register = start();
        // "H2" differs from the seeded "H2O", so the code check fails after the account has been
        // created.
        register(register, "ana@example.com", "secret1", "H2");

        assertEquals(app.getString(R.string.invalid_code), error(register, R.id.code));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // An empty list of sign-in methods shows the account was deleted, not merely signed out.
        assertTrue(FirebaseAuth.getInstance().fetchSignInMethodsForEmail("ana@example.com").getResult().getSignInMethods().isEmpty());
        assertNull(read("users"));
        assertFalse(AppUtils.isInChallenge(app));
    }

    @Test
    public void aRegistrationWhoseRecordsCannotBeWrittenSaysSoAndSavesNothing() {
        Dialog register = start();
        // the database stand-in writes through this file, so the write fails
        assertTrue(new java.io.File(app.getFilesDir(), "firebase-database.json.tmp").mkdirs());
        register(register, "ana@example.com", "secret1", "H2O");

        assertEquals("Registration failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AppUtils.isInChallenge(app));
        assertEquals("", AppUtils.getPassword(app));
    }

    @Test
    public void registrationRefusesBadFieldsAndATakenEmail() {
        Dialog register = start();
        // "ana@example" has no dot after the at sign, "12345" is five characters and the code is
        // empty; all three errors appear at once and no account is made.
        register(register, "ana@example", "12345", "");
        assertEquals(app.getString(R.string.invalid_email), error(register, R.id.user));
        assertEquals(app.getString(R.string.invalid_pass), error(register, R.id.pass));
        assertEquals(app.getString(R.string.invalid_code), error(register, R.id.code));
        assertTrue(FirebaseAuth.getInstance().fetchSignInMethodsForEmail("ana@example.com").getResult().getSignInMethods().isEmpty());

        // Taking the email with another password, then signing out, makes the next registration
        // meet an existing account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "other1");
        FirebaseAuth.getInstance().signOut();
        register(register, "ana@example.com", "secret1", "H2O");
        assertEquals("Email already registered", error(register, R.id.user));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users"));
    }

    @Test
    public void signingInWritesAMissingGoalAndRestoresTheSyncedTotals() {
        // The account exists and is signed out before start(), so only the login dialog can sign
        // it in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        seed("users/" + uid + "/uid", uid);
        seed("users/" + uid + "/teamid", "t2");
        // A dailygoal of 0 counts as missing: sign-in replaces it with the 1800 in preferences, as
        // checked below.
        seed("users/" + uid + "/dailygoal", 0);
        seed("users/" + uid + "/totalconsumption", 3000.0);
        seed("users/" + uid + "/totalscore", 12.5);
        // Restored into preferences as total_score2, asserted as 3 below.
        seed("users/" + uid + "/totalscore2", 3);
        seed("users/" + uid + "/datesync", "2024-05-01 10:00:00");
        prefs.edit().putInt("water_intake", 1800).commit();

        Dialog register = start();
        tap(register, R.id.cancel_button);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        assertFalse(register.isShowing());
        signIn(login, "ana@example.com", "secret1");

        assertEquals(1800L, read("users/" + uid + "/dailygoal"));
        assertEquals("t2", AppUtils.getChallengeId(app));
        assertEquals(3000f, prefs.getFloat("total_consumption", 0f), 0.01f);
        assertEquals(3, prefs.getInt("total_score2", 0));
        assertEquals(View.VISIBLE, rankingCardVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndForgetPassSendsTheReset() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        tap(start(), R.id.cancel_button);
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();

        // forget_pass opens an AlertDialog whose view is an EditText for the email; its positive
        // button sends the reset.
        login.findViewById(R.id.forget_pass).performClick();
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reset).getView()).setText("ana@example.com");
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the looper runs, the newest alert is the confirmation that the reset was sent.
        assertEquals(app.getString(R.string.check_email), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Wrong password: the newest alert reports the failure and no challenge membership is
        // stored.
        signIn(login, "ana@example.com", "wrong12");
        assertEquals(app.getString(R.string.login_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(AppUtils.isInChallenge(app));
    }

    @Test
    public void aMembersDrinksSendTheProgressAndTheRankingCardOpensTheRanking() {
        // The user is created and left signed in; team_id t1 and a total of 1000 in preferences
        // make the user a challenge member with a known starting total.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        prefs.edit().putString("team_id", "t1").putFloat("total_consumption", 1000f).commit();
        start();
        View page = home.pagerAdapter.pages[Home.TODAY_PAGE].getView();

        // One add logs 250 ml, which is sent as today's consumption and added to the stored total:
        // 1000 + 250 = 1250.
        page.findViewById(R.id.water_add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(250L, read("users/" + uid + "/todayconsumption"));
        assertEquals(1250L, read("users/" + uid + "/totalconsumption"));

        ListView list = page.findViewById(R.id.today_list);
        // Deleting the first row of today's list subtracts its 250 ml again, bringing the synced
        // total back to 1000.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1000L, read("users/" + uid + "/totalconsumption"));

        page.findViewById(R.id.challenge_ranking_card).performClick();
        // The ranking card starts an activity whose data URI carries the user's email and team id
        // as the user and team query parameters.
        Uri ranking = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("ana@example.com", ranking.getQueryParameter("user"));
        assertEquals("t1", ranking.getQueryParameter("team"));
    }
}
