// Stands in for com.google.android.gms.fitness.Fitness of play-services-fitness, which no Maven
// registry serves. HistoryApi answers from the data that LocalHistory holds on the device; there is
// no Fit account behind it and nothing is sent.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

import gms.standin.LocalApi;

public final class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = LocalApi.create("Fitness.HISTORY_API");

    public static final Api<Api.ApiOptions.NoOptions> RECORDING_API = LocalApi.create("Fitness.RECORDING_API");

    public static final HistoryApi HistoryApi = new LocalHistory();

    private Fitness() {
    }
}
