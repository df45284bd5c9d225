package com.mirebex.waterapp.app.googlefit;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import c3.b_2;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.d_2;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.mirebex.waterapp.app.AppUtils;

import d3.h_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import w3.c_2;

public class GoogleFitManager {
    private final Activity activity;
    private boolean authPending;
    private d_2 client;

    public GoogleFitManager(final Activity activity, final boolean authPending) {
        super();
        this.activity = activity;
        this.authPending = authPending;
    }

    private static x3.a_2.a_3 newRequestBuilder() {
        return new x3.a_2.a_3().d();
    }

    private static String getAppPackageName(final DataSet data) {
        if (data.R0() != null) {
            final String appName = data.R0().O0();
            return appName;
        } else {
            return null;
        }
    }

    private x3.a_2 buildWeightRequest() {
        final long startTime = 1000000000000L; // 9 September 2001
        final long endTime = System.currentTimeMillis();
        return new x3.a_2.a_3().e(DataType.s)
                .g(startTime, endTime, TimeUnit.MILLISECONDS).f(
                        1)
                .c();
    }

    public void connect(final ConnectionListener listener) {
        client = new d_2.a_2(activity).a(v3.a_2.a)
                .a(v3.a_2.c)
                .e(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                .e(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .c(new d_2.b_2() {
                    @Override
                    public void B(final int cause) {
                        listener.onConnectionSuspended(cause);
                    }

                    @Override
                    public void L0(final Bundle connectionHint) {
                        listener.onConnected();
                    }
                })
                .d(new d_2.c_2() {
                    @Override
                    public void z0(final b_2 result) {
                        Log.i("FIT: ", result.toString());
                        if (!result.R0()) {
                            listener.onConnectionFailed(result);
                        } else if (!authPending) {
                            try {
                                authPending = true;
                                result.T0(activity, 100);
                            } catch (final IntentSender.SendIntentException e) {
                                listener.onConnectionError(e);
                            }

                        }
                    }
                })
                .f();

        client.c();
    }

    public void disconnect() {
        client.e();
    }


    public void readActivityHistory(final Date start, final Date end, final ResultCallback<Iterable<model.ActivityEntry>> callback) {
        final x3.a_2 request =
                newRequestBuilder().a(DataType.j, DataType.y).b(1, TimeUnit.DAYS)
                        .g(start.getTime(), end.getTime(), TimeUnit.MILLISECONDS).c();

        v3.a_2.b
                .a(client, request).setResultCallback(new h_2<y3.a_2>() {
            @Override
            public void a(final y3.a_2 dataReadResult) {
                final Status status = dataReadResult.e0();
                try {
                    if (status.S0()) {
                        final List<model.ActivityEntry> entries = new ArrayList<>();

                        for (final Bucket bucket : dataReadResult.O0()) {
                            if (!bucket.P0().isEmpty()) {
                                final DataSet dataSet = bucket.P0().get(0);
                                final String appName = getAppPackageName(dataSet);
                                for (final DataPoint dp : dataSet.Q0()) {

                                    final List<c_2>
                                            fields = dp.P0().P0();
                                    for (final c_2 field : fields) {
                                        final String string = field.P0();
                                        if (string != null) {
                                            if (string.equals("activity")) {
                                                String activityName = v3.b_2.a(string);
                                                Log.d("TIPOFIT ", activityName);
                                                final Date startTime = new Date(dp.S0(TimeUnit.MILLISECONDS));
                                                final Date endTime = new Date(dp.Q0(TimeUnit.MILLISECONDS));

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
                    callback.onFailure(status);
                }
            }
        });
    }

    public void readWeightHistory(final ResultCallback<Iterable<model.WeightEntry>> callback) {
        final x3.a_2 request = buildWeightRequest();

        v3.a_2.b
                .a(client, request).setResultCallback(new h_2<y3.a_2>() {
            @Override
            public void a(final y3.a_2 dataReadResult) {
                final List<model.WeightEntry> entries = new ArrayList<>();
                final Status status = dataReadResult.e0();
                try {
                    if (status.S0()) {

                        final DataSet dataSet = dataReadResult.P0(DataType.s);
                        final String appName = getAppPackageName(dataSet);

                        if (!dataSet.Q0().isEmpty()) {


                            if (!dataSet.Q0().get(0).P0().P0().isEmpty()) {
                                final c_2 field = dataSet.Q0().get(0).P0().P0().get(0);
                                final String string = field.P0();
                                if ((string != null) && string.equals("weight")) {
                                    float weight;
                                    weight = dataSet.Q0().get(0).U0(field).O0();
                                    final Date time = new Date(dataSet.Q0().get(0).S0(TimeUnit.MILLISECONDS));
                                    entries.add(new model.WeightEntry(appName, weight, time));
                                }
                            }
                        }
                        callback.onSuccess(entries);
                    } else {
                        callback.onFailure(status);
                    }
                } catch (final IllegalArgumentException e) {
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

    public boolean isConnected() {
        if (client != null) {
            return client.m();
        }
        return false;
    }

    public Boolean connectIfNeeded() {
        authPending = false;
        if (!client.n() && !client.m()) {
            client.c();
            return true;
        }
        return false;
    }

    public interface ConnectionListener {
        void onConnectionSuspended(int cause);

        void onConnectionError(Exception e);

        void onConnected();

        void onConnectionFailed(b_2 result);
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Status status);
    }


}
