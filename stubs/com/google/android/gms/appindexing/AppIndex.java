// Stands in for com.google.android.gms.appindexing.AppIndex of App Indexing, which no Maven registry
// serves. The start and end of an action are accepted and answered as done; nothing is sent.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import gms.standin.LocalApi;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            Preconditions.checkNotNull(action, "Action cannot be null");
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            Preconditions.checkNotNull(action, "Action cannot be null");
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    private AppIndex() {
    }
}
