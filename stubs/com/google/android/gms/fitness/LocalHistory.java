// Stands in for the Fit history store behind play-services-fitness' HistoryApi, which no Maven
// registry serves. It holds, in memory, only the points given to addWeight and addActivity (a test
// gives them; the app never does) and answers reads from them. Nothing is sent to a server.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class LocalHistory implements HistoryApi {

    private static final List<Sample> SAMPLES = new ArrayList<>();

    LocalHistory() {
    }

    /**
     * A weight in kg, measured at timeMillis, as stored by the app appPackageName.
     */
    public static void addWeight(String appPackageName, long timeMillis, float weight) {
        add(new Sample(DataType.TYPE_WEIGHT, appPackageName, timeMillis, timeMillis, weight));
    }

    /**
     * An activity segment (a Fit activity number) from startMillis to endMillis, as stored by the
     * app appPackageName.
     */
    public static void addActivity(String appPackageName, int activity, long startMillis, long endMillis) {
        if (endMillis < startMillis) {
            throw new IllegalArgumentException("Segment ends before it starts");
        }
        add(new Sample(DataType.TYPE_ACTIVITY_SEGMENT, appPackageName, startMillis, endMillis, activity));
    }

    /**
     * Forgets every point.
     */
    public static void clear() {
        synchronized (SAMPLES) {
            SAMPLES.clear();
        }
    }

    private static void add(Sample sample) {
        synchronized (SAMPLES) {
            SAMPLES.add(sample);
        }
    }

    /**
     * Each type read point by point gives one data set of the points inside the time range, the
     * latest ones when the request has a limit. Each aggregated read gives, for each bucket of the
     * range, one data set of activity summaries.
     */
    @Override
    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        List<Sample> samples;
        synchronized (SAMPLES) {
            samples = new ArrayList<>(SAMPLES);
        }
        Collections.sort(samples, new Comparator<Sample>() {
            @Override
            public int compare(Sample a, Sample b) {
                return Long.compare(a.start, b.start);
            }
        });
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);

        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            List<Sample> inRange = new ArrayList<>();
            for (Sample sample : samples) {
                if (sample.type == type && sample.start >= start && sample.end <= end) {
                    inRange.add(sample);
                }
            }
            int limit = request.getLimit();
            if (limit > 0 && inRange.size() > limit) {
                inRange = inRange.subList(inRange.size() - limit, inRange.size());
            }
            List<DataPoint> points = new ArrayList<>();
            List<String> apps = new ArrayList<>();
            for (Sample sample : inRange) {
                points.add(new DataPoint(type, sample.start, sample.end, sample.value));
                apps.add(sample.app);
            }
            dataSets.add(new DataSet(new DataSource(type, sharedApp(apps)), points));
        }

        List<Bucket> buckets = new ArrayList<>();
        long bucketMillis = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (!request.getAggregates().isEmpty()) {
            for (long from = start; from < end; from += bucketMillis) {
                long to = Math.min(from + bucketMillis, end);
                List<DataSet> bucketSets = new ArrayList<>();
                for (Map.Entry<DataType, DataType> aggregate : request.getAggregates().entrySet()) {
                    if (aggregate.getKey() != DataType.TYPE_ACTIVITY_SEGMENT
                            || aggregate.getValue() != DataType.AGGREGATE_ACTIVITY_SUMMARY) {
                        return PendingResults.immediatePendingResult(new DataReadResult(
                                new Status(CommonStatusCodes.DEVELOPER_ERROR, "Cannot aggregate " + aggregate.getKey() + " into " + aggregate.getValue()),
                                Collections.<Bucket>emptyList(), Collections.<DataSet>emptyList()));
                    }
                    bucketSets.add(summarize(samples, from, to));
                }
                buckets.add(new Bucket(bucketSets));
            }
        }
        return PendingResults.immediatePendingResult(
                new DataReadResult(Status.RESULT_SUCCESS, buckets, dataSets));
    }

    /**
     * One summary point per activity met in [from, to): the part of its segments inside the
     * bucket, their count, and the first start and last end inside the bucket.
     */
    private static DataSet summarize(List<Sample> samples, long from, long to) {
        Map<Integer, long[]> summaries = new LinkedHashMap<>();
        List<String> apps = new ArrayList<>();
        for (Sample sample : samples) {
            if (sample.type != DataType.TYPE_ACTIVITY_SEGMENT || sample.end <= from || sample.start >= to) {
                continue;
            }
            long clippedStart = Math.max(sample.start, from);
            long clippedEnd = Math.min(sample.end, to);
            int activity = sample.value.intValue();
            long[] summary = summaries.get(activity);
            if (summary == null) {
                // first start, last end, duration, segments
                summary = new long[]{clippedStart, clippedEnd, 0, 0};
                summaries.put(activity, summary);
            }
            summary[0] = Math.min(summary[0], clippedStart);
            summary[1] = Math.max(summary[1], clippedEnd);
            summary[2] += clippedEnd - clippedStart;
            summary[3]++;
            apps.add(sample.app);
        }
        List<DataPoint> points = new ArrayList<>();
        for (Map.Entry<Integer, long[]> entry : summaries.entrySet()) {
            long[] summary = entry.getValue();
            points.add(new DataPoint(DataType.AGGREGATE_ACTIVITY_SUMMARY, summary[0], summary[1],
                    entry.getKey(), (int) summary[2], (int) summary[3]));
        }
        return new DataSet(new DataSource(DataType.AGGREGATE_ACTIVITY_SUMMARY, sharedApp(apps)), points);
    }

    /**
     * The app all the points come from, or null when they come from several apps or there are
     * none.
     */
    private static String sharedApp(List<String> apps) {
        String shared = null;
        for (String app : apps) {
            if (app == null || (shared != null && !shared.equals(app))) {
                return null;
            }
            shared = app;
        }
        return shared;
    }

    private static final class Sample {
        final DataType type;
        final String app;
        final long start;
        final long end;
        final Number value;

        Sample(DataType type, String app, long start, long end, Number value) {
            this.type = type;
            this.app = app;
            this.start = start;
            this.end = end;
            this.value = value;
        }
    }
}
