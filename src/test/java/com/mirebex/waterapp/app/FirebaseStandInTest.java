package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.Preferences;
import app.model.UserProfile;

/**
 * The stand-ins in stubs/ for Firebase Auth and the Realtime Database keep their data on the
 * device and answer as the app's callers expect.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseStandInTest {

    @Test
    public void accountsAreCreatedSignedInAndChecked() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        assertNull(auth.getCurrentUser());

        assertTrue(auth.createUserWithEmailAndPassword("Ann@example.com", "secret1").isSuccessful());
        FirebaseUser ann = auth.getCurrentUser();
        assertNotNull(ann);
        assertEquals("Ann@example.com", ann.getEmail());
        assertEquals(28, ann.getUid().length());

        Task<AuthResult> taken = auth.createUserWithEmailAndPassword("ann@example.com", "other12");
        assertFalse(taken.isSuccessful());
        assertTrue(taken.getException() instanceof FirebaseAuthException);
        assertFalse(auth.createUserWithEmailAndPassword("bob@example.com", "short").isSuccessful());
        assertFalse(auth.createUserWithEmailAndPassword("not an email", "secret1").isSuccessful());

        assertEquals(Collections.singletonList("password"),
                auth.fetchSignInMethodsForEmail("ann@example.com").getResult().getSignInMethods());
        assertTrue(auth.fetchSignInMethodsForEmail("bob@example.com").getResult()
                .getSignInMethods().isEmpty());

        auth.signOut();
        assertNull(auth.getCurrentUser());
        assertFalse(auth.signInWithEmailAndPassword("ann@example.com", "wrong12").isSuccessful());
        assertNull(auth.getCurrentUser());
        assertFalse(auth.signInWithEmailAndPassword("bob@example.com", "secret1").isSuccessful());
        assertTrue(auth.signInWithEmailAndPassword("ann@example.com", "secret1").isSuccessful());
        assertEquals(ann.getUid(), auth.getCurrentUser().getUid());

        assertTrue(auth.sendPasswordResetEmail("ann@example.com").isSuccessful());
        assertFalse(auth.sendPasswordResetEmail("bob@example.com").isSuccessful());

        assertTrue(ann.delete().isSuccessful());
        assertNull(auth.getCurrentUser());
        assertFalse(auth.signInWithEmailAndPassword("ann@example.com", "secret1").isSuccessful());
        assertFalse(ann.delete().isSuccessful());

        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase-auth.properties");
        assertTrue(store.exists());
    }

    @Test
    public void taskListenersRunOnTheMainLooper() {
        final List<Boolean> results = new ArrayList<>();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cy@example.com", "secret1")
                .addOnCompleteListener(task -> results.add(task.isSuccessful()));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void googleIdTokenSignsInTheAccountOfItsEmail() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String payload = Base64.encodeToString(
                "{\"email\":\"dee@example.com\",\"sub\":\"42\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        assertTrue(auth.signInWithCredential(
                GoogleAuthProvider.getCredential("e30." + payload + ".sig", null)).isSuccessful());
        assertEquals("dee@example.com", auth.getCurrentUser().getEmail());
        assertEquals(Collections.singletonList("google.com"),
                auth.fetchSignInMethodsForEmail("dee@example.com").getResult().getSignInMethods());
        assertFalse(auth.signInWithCredential(
                GoogleAuthProvider.getCredential("not a token", null)).isSuccessful());
    }

    /** An object written with a field, a getter and an excluded getter. */
    public static class Sample {
        public String name = "kept";

        public int getCount() {
            return 3;
        }

        @Exclude
        public String getHidden() {
            return "not stored";
        }
    }

    @Test
    public void writtenDataIsStoredAndReadBack() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        UserProfile profile = new UserProfile("u1", "Ann", "ann@example.com", "", "1234", "t1",
                "Blue", 2000d);
        Map<String, Object> updates = new HashMap<>();
        updates.put("/users/u1", profile.toMap());
        updates.put("/teams/t1/userid/u1", 0);
        updates.put("/config/code", 1234);
        updates.put("/samples/s", new Sample());
        final List<DatabaseError> completed = new ArrayList<>();
        root.updateChildren(updates, (error, ref) -> completed.add(error));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList((DatabaseError) null), completed);

        assertEquals("1234", read(root.child("config").child("code")).getValue().toString());
        UserProfile user = read(root.child("users").child("u1")).getValue(UserProfile.class);
        assertEquals("u1", user.uid);
        assertEquals("Ann", user.name);
        assertEquals("1234", user.code);
        assertEquals(0L, read(root.child("teams/t1/userid/u1")).getValue());

        Map<?, ?> sample = (Map<?, ?>) read(root.child("samples").child("s")).getValue();
        assertEquals("kept", sample.get("name"));
        assertEquals(3L, sample.get("count"));
        assertFalse(sample.containsKey("hidden"));

        // a path key writes one child and leaves its siblings alone; null removes
        Map<String, Object> goal = new HashMap<>();
        goal.put("/users/u1/dailygoal", 2500.0);
        goal.put("/samples/s", null);
        root.updateChildren(goal, null);
        DataSnapshot stored = read(root.child("users").child("u1"));
        assertEquals(2500L, ((Map<?, ?>) stored.getValue()).get("dailygoal"));
        assertEquals("Ann", ((Map<?, ?>) stored.getValue()).get("name"));
        assertNull(read(root.child("samples")).getValue());

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase-database.json");
        assertTrue(file.exists());
    }

    @Test
    public void childrenAreListedByKeyOrByAChildsValue() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> teams = new HashMap<>();
        teams.put("/teams/a/name", "Zebra");
        teams.put("/teams/a/label", "Z team");
        teams.put("/teams/b/name", "Otter");
        teams.put("/teams/b/label", "O team");
        teams.put("/teams/b/goal", 1500);
        teams.put("/teams/c/label", "No name");
        root.updateChildren(teams, null);

        DataSnapshot byName = read(root.child("teams").orderByChild("name"));
        assertEquals(3, byName.getChildrenCount());
        assertEquals(Arrays.asList("c", "b", "a"), keys(byName));
        Preferences otter = null;
        for (DataSnapshot team : byName.getChildren()) {
            if ("b".equals(team.getKey())) {
                otter = team.getValue(Preferences.class);
            }
        }
        assertEquals("O team", otter.label);
        assertEquals(1500d, otter.goal, 0);

        assertEquals(Arrays.asList("a", "b", "c"), keys(read(root.child("teams"))));
    }

    private static List<String> keys(DataSnapshot snapshot) {
        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            keys.add(child.getKey());
        }
        return keys;
    }

    private static DataSnapshot read(com.google.firebase.database.Query query) {
        final DataSnapshot[] result = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                throw new AssertionError(error.toString());
            }
        });
        ShadowLooper.idleMainLooper();
        assertNotNull(result[0]);
        return result[0];
    }
}
