/*
 * Wraps a GoogleApiClient for the Fitness History and Recording APIs, with read access to body and
 * activity data, and turns history reads into lists of weight and activity entries. connect must
 * run first, because it builds the client that disconnect, connectIfNeeded and both read methods
 * use. A connection failure that carries a resolution starts a consent flow with request code 100
 * and sets authPending. The hosting activity saves that flag across recreation and clears it
 * through connectIfNeeded or setAuthPending once the user answers. Read results arrive
 * asynchronously through the nested ResultCallback, as onSuccess with a possibly empty list or
 * onFailure with the read's status.
 */
package com.mirebex.waterapp.app.googlefit;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.mirebex.waterapp.app.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitManager {
    private final Activity activity;
    /**
     * True from the moment a resolution is started until the user's answer is reported back. While
     * it is true, further resolvable failures are ignored, so only one consent screen is open at a
     * time.
     */
    private boolean authPending;
    /**
     * Null until connect runs; each call to connect replaces it with a new client.
     */
    private GoogleApiClient client;

    public GoogleFitManager(final Activity activity, final boolean authPending) {
        super();
        this.activity = activity;
        this.authPending = authPending;
    }

    /**
     * Server queries let a read include data stored in the user's account, not only data on this
     * device.
     */
    private static DataReadRequest.Builder newRequestBuilder() {
        return new DataReadRequest.Builder().enableServerQueries();
    }

    /**
     * Returns null when the data set has no data source, so entries can carry a null package name.
     */
    private static String getAppPackageName(final DataSet data) {
        if (data.getDataSource() != null) {
            return data.getDataSource().getAppPackageName();
        } else {
            return null;
        }
    }

    /**
     * Reads weight from the fixed start up to the current time, with a limit of 1. The read
     * callback only looks at the first returned point.
     */
    private DataReadRequest buildWeightRequest() {
        final long startTime = 1000000000000L; // 9 September 2001
        final long endTime = System.currentTimeMillis();
        return new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS).setLimit(
                        1)
                .build();
    }

    /**
     * Builds a new client and starts connecting. The listener hears of success, suspension and
     * unresolvable failure, and also of an error if the consent screen cannot be launched.
     */
    public void connect(final ConnectionListener listener) {
        client = new GoogleApiClient.Builder(activity).addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(final int cause) {
                        listener.onConnectionSuspended(cause);
                    }

                    @Override
                    public void onConnected(final Bundle connectionHint) {
                        listener.onConnected();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(final ConnectionResult result) {
                        Log.i("FIT: ", result.toString());
                        // There are three cases. With no resolution, the failure goes to the
                        // listener. With a resolution and nothing pending, the consent screen
                        // starts. With a resolution while one is already pending, the failure is
                        // dropped.
                        if (!result.hasResolution()) {
                            listener.onConnectionFailed(result);
                        } else if (!authPending) {
                            try {
                                // The flag is set before launching so a second failure arriving
                                // while the screen is up does not start another. It is reset if
                                // the launch throws, so a later failure can try again.
                                authPending = true;
                                result.startResolutionForResult(activity, 100);
                            } catch (final IntentSender.SendIntentException e) {
                                authPending = false;
                                listener.onConnectionError(e);
                            }

                        }
                    }
                })
                .build();

        client.connect();
    }

    public void disconnect() {
        client.disconnect();
    }


    /**
     * Aggregates activity segments into daily summaries between start and end; for example, a
     * three-day range yields up to three buckets. Only the first data set of each non-empty bucket
     * is read. Each of its points gives one entry per field named "activity", carrying the data
     * set's package name and the point's start and end times.
     */
    public void readActivityHistory(final Date start, final Date end, final ResultCallback<Iterable<model.ActivityEntry>> callback) {
        final DataReadRequest request =
                newRequestBuilder().aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY).bucketByTime(1, TimeUnit.DAYS)
                        .setTimeRange(start.getTime(), end.getTime(), TimeUnit.MILLISECONDS).build();

        Fitness.HistoryApi
                .readData(client, request).setResultCallback(new com.google.android.gms.common.api.ResultCallback<DataReadResult>() {
            @Override
            public void onResult(final DataReadResult dataReadResult) {
                final Status status = dataReadResult.getStatus();
                try {
                    if (status.isSuccess()) {
                        final List<model.ActivityEntry> entries = new ArrayList<>();

                        for (final Bucket bucket : dataReadResult.getBuckets()) {
                            if (!bucket.getDataSets().isEmpty()) {
                                final DataSet dataSet = bucket.getDataSets().get(0);
                                final String appName = getAppPackageName(dataSet);
                                for (final DataPoint dp : dataSet.getDataPoints()) {

                                    final List<Field>
                                            fields = dp.getDataType().getFields();
                                    for (final Field field : fields) {
                                        final String fieldName = field.getName();
                                        if (fieldName != null) {
                                            if (fieldName.equals("activity")) {
                                                String activityName = FitnessActivities.getMimeType(fieldName);
                                                Log.d("TIPOFIT ", activityName);
                                                final Date startTime = new Date(dp.getStartTime(TimeUnit.MILLISECONDS));
                                                final Date endTime = new Date(dp.getEndTime(TimeUnit.MILLISECONDS));

                                                entries.add(new model.ActivityEntry(appName, activityName, startTime, endTime));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        callback.onSuccess(entries);
                    } else {
                        callback.onFailure(status);
                    }
                } catch (final Exception e) {
                    // Any exception while walking the buckets is reported as a failure with the
                    // read's status, and no partial list is delivered.
                    callback.onFailure(status);
                }
            }
        });
    }

    /**
     * Delivers at most one entry: the first point of the weight data set, provided its first field
     * is named "weight".
     */
    public void readWeightHistory(final ResultCallback<Iterable<model.WeightEntry>> callback) {
        final DataReadRequest request = buildWeightRequest();

        Fitness.HistoryApi
                .readData(client, request).setResultCallback(new com.google.android.gms.common.api.ResultCallback<DataReadResult>() {
            @Override
            public void onResult(final DataReadResult dataReadResult) {
                final List<model.WeightEntry> entries = new ArrayList<>();
                final Status status = dataReadResult.getStatus();
                try {
                    if (status.isSuccess()) {

                        final DataSet dataSet = dataReadResult.getDataSet(DataType.TYPE_WEIGHT);
                        final String appName = getAppPackageName(dataSet);

                        // A successful read with no points adds no entry but still calls onSuccess
                        // below, with an empty list.
                        if (!dataSet.getDataPoints().isEmpty()) {


                            if (!dataSet.getDataPoints().get(0).getDataType().getFields().isEmpty()) {
                                final Field field = dataSet.getDataPoints().get(0).getDataType().getFields().get(0);
                                final String fieldName = field.getName();
                                if ((fieldName != null) && fieldName.equals("weight")) {
                                    float weight;
                                    weight = dataSet.getDataPoints().get(0).getValue(field).asFloat();
                                    final Date time = new Date(dataSet.getDataPoints().get(0).getStartTime(TimeUnit.MILLISECONDS));
                                    entries.add(new model.WeightEntry(appName, weight, time));
                                }
                            }
                        }
                        callback.onSuccess(entries);
                    } else {
                        callback.onFailure(status);
                    }
                } catch (final IllegalArgumentException e) {
                    // All three catch blocks make the same onFailure call with the read's status.
                    callback.onFailure(status);
                    if (AppUtils.isDebug()) {
                        e.getMessage();
                    }
                } catch (final IllegalStateException e) {
                    callback.onFailure(status);
                    if (AppUtils.isDebug()) {
                        e.getMessage();
                    }
                } catch (final Exception e) {
                    callback.onFailure(status);
                    if (AppUtils.isDebug()) {
                        e.getMessage();
                    }
                }
            }
        });
    }

    public boolean isAuthPending() {
        return authPending;
    }

    public void setAuthPending(final boolean authPending) {
        this.authPending = authPending;
    }

    /**
     * False while connect has not yet built a client.
     */
    public boolean isConnected() {
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    public boolean isConnecting() {
        return client != null && client.isConnecting();
    }

    /**
     * Runs after the user accepts the consent screen. It clears the pending flag and reconnects
     * only if the client is idle, returning whether a connection was started. connect must have
     * run first, because client is used here without a null check.
     */
    public Boolean connectIfNeeded() {
        authPending = false;
        if (!client.isConnecting() && !client.isConnected()) {
            client.connect();
            return true;
        }
        return false;
    }

    /**
     * Implemented by the caller of connect. onConnectionError is called only when launching the
     * consent screen throws.
     */
    public interface ConnectionListener {
        void onConnectionSuspended(int cause);

        void onConnectionError(Exception e);

        void onConnected();

        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * onFailure receives the status of the history read, even when the failure comes from
     * processing the result.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Status status);
    }


}
