package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.LocalHistory;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import drive.api.ChangesApi;
import drive.api.ContentsHandle;
import drive.api.Drive;
import drive.api.DriveContentsClient;
import drive.api.DriveMetadata;
import drive.api.FolderDrive;

/**
 * The stand-ins in stubs/ for Drive, App Indexing and Google Fit connect without Play services,
 * keep the backup file in the app's storage and answer Fit reads from the points a test gives.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupStandInTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @After
    public void forgetFitData() {
        LocalHistory.clear();
    }

    /**
     * GoogleApiClient checks its clients on a worker thread and reports on the main looper, so
     * the looper is run until the client reports.
     */
    @SafeVarargs
    private static GoogleApiClient connectedClient(Context context, Api<Api.ApiOptions.NoOptions>... apis)
            throws InterruptedException {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        for (Api<Api.ApiOptions.NoOptions> api : apis) {
            builder.addApi(api);
        }
        final List<Object> reports = new ArrayList<>();
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
                reports.add("connected");
            }

            @Override
            public void onConnectionSuspended(int cause) {
                reports.add("suspended " + cause);
            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                reports.add(result);
            }
        });
        GoogleApiClient client = builder.build();
        client.connect();
        for (int i = 0; i < 200 && reports.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.<Object>singletonList("connected"), reports);
        assertTrue(client.isConnected());
        return client;
    }

    private static <R extends Result> R await(PendingResult<R> pending) {
        final List<R> results = new ArrayList<>();
        pending.setResultCallback(new ResultCallback<R>() {
            @Override
            public void onResult(R result) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void backupIsWrittenAsAFileAndReadBackByTitle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleApiClient client = connectedClient(activity, Drive.API, AppIndex.API);

        Action action = Action.newAction("http://schema.org/ViewAction", "SignIn Page",
                Uri.parse("http://host/path"), Uri.parse("android-app://com.mirebex.waterapp.app/http/host/path"));
        assertTrue(await(AppIndex.AppIndexApi.start(client, action)).isSuccess());
        assertTrue(await(AppIndex.AppIndexApi.end(client, action)).isSuccess());

        assertNull(FolderDrive.openByTitle(activity, "Backup-Aqualert"));
        for (String text : new String[]{"first", "second"}) {
            DriveContentsClient.DriveContentsResult opened = await(Drive.DriveApi.openContents(client));
            assertTrue(opened.getStatus().isSuccess());
            ContentsHandle contents = opened.getContents();
            assertFalse(contents.isReadOnly());
            ObjectOutputStream out = new ObjectOutputStream(contents.getOutputStream());
            out.writeObject(text);
            out.close();

            DriveMetadata metadata = new DriveMetadata.DriveMetadataBuilder()
                    .setTitle("Backup-Aqualert").setMimeType("text/plain").setStarred(true).build();
            ChangesApi.ChangesResult created = await(
                    Drive.DriveApi.openFile(client).listChanges(client, metadata, contents));
            assertTrue(created.getStatus().isSuccess());
            // the same contents can't make a second file
            assertFalse(await(Drive.DriveApi.openFile(client).listChanges(client, metadata, contents))
                    .getStatus().isSuccess());
        }

        ContentsHandle backup = FolderDrive.openByTitle(activity, "Backup-Aqualert");
        assertNotNull(backup);
        assertTrue(backup.isReadOnly());
        InputStream in = backup.getInputStream();
        assertEquals("second", new ObjectInputStream(in).readObject());
        backup.close();
        assertNull(FolderDrive.openByTitle(activity, "Other"));

        File folder = new File(activity.getFilesDir(), "drive");
        Properties properties = new Properties();
        FileInputStream meta = new FileInputStream(new File(folder, "2.properties"));
        properties.load(meta);
        meta.close();
        assertEquals("Backup-Aqualert", properties.getProperty("title"));
        assertEquals("text/plain", properties.getProperty("mimeType"));
        assertEquals("true", properties.getProperty("starred"));
        assertEquals(4, folder.list().length);
    }

    @Test
    public void weightReadGivesTheLatestPointInRange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GoogleApiClient client = connectedClient(context, Fitness.HISTORY_API, Fitness.RECORDING_API);
        long now = System.currentTimeMillis();
        DataReadRequest request = new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                .setTimeRange(1000000000000L, now, TimeUnit.MILLISECONDS).setLimit(1).build();

        DataReadResult empty = await(Fitness.HistoryApi.readData(client, request));
        assertTrue(empty.getStatus().isSuccess());
        assertTrue(empty.getDataSet(DataType.TYPE_WEIGHT).getDataPoints().isEmpty());
        assertNull(empty.getDataSet(DataType.TYPE_WEIGHT).getDataSource().getAppPackageName());

        LocalHistory.addWeight("com.example.scale", now - 2 * DAY, 70.5f);
        LocalHistory.addWeight("com.example.scale", now - DAY, 71.25f);
        LocalHistory.addWeight("com.example.scale", now + DAY, 90f);
        DataSet weights = await(Fitness.HistoryApi.readData(client, request)).getDataSet(DataType.TYPE_WEIGHT);
        assertEquals("com.example.scale", weights.getDataSource().getAppPackageName());
        assertEquals(1, weights.getDataPoints().size());
        DataPoint point = weights.getDataPoints().get(0);
        Field field = point.getDataType().getFields().get(0);
        assertEquals("weight", field.getName());
        assertEquals(71.25f, point.getValue(field).asFloat(), 0f);
        assertEquals(now - DAY, point.getStartTime(TimeUnit.MILLISECONDS));
    }

    @Test
    public void activitiesAreSummarizedPerDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GoogleApiClient client = connectedClient(context, Fitness.HISTORY_API, Fitness.RECORDING_API);
        long start = 1700000000000L;
        LocalHistory.addActivity("com.example.run", 8, start + HOUR, start + 2 * HOUR);
        LocalHistory.addActivity("com.example.run", 8, start + 3 * HOUR, start + 4 * HOUR);
        LocalHistory.addActivity("com.example.walk", 7, start + DAY - HOUR, start + DAY + HOUR);

        DataReadRequest request = new DataReadRequest.Builder().enableServerQueries()
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(start, start + 3 * DAY, TimeUnit.MILLISECONDS).build();
        DataReadResult result = await(Fitness.HistoryApi.readData(client, request));
        assertTrue(result.getStatus().isSuccess());
        List<Bucket> buckets = result.getBuckets();
        assertEquals(3, buckets.size());

        List<DataPoint> first = buckets.get(0).getDataSets().get(0).getDataPoints();
        assertNull(buckets.get(0).getDataSets().get(0).getDataSource().getAppPackageName());
        assertEquals(2, first.size());
        DataPoint running = first.get(0);
        List<Field> fields = running.getDataType().getFields();
        assertEquals("activity", fields.get(0).getName());
        assertEquals(start + HOUR, running.getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(start + 4 * HOUR, running.getEndTime(TimeUnit.MILLISECONDS));
        DataPoint walking = first.get(1);
        assertEquals(start + DAY, walking.getEndTime(TimeUnit.MILLISECONDS));

        DataSet second = buckets.get(1).getDataSets().get(0);
        assertEquals("com.example.walk", second.getDataSource().getAppPackageName());
        assertEquals(1, second.getDataPoints().size());
        assertEquals(start + DAY, second.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS));
        assertTrue(buckets.get(2).getDataSets().get(0).getDataPoints().isEmpty());
    }
}
