// Stands in for the entry class of play-services-drive (Drive.API, Drive.DriveApi), which no Maven
// registry serves. DriveApi answers through the drive/api interfaces of this tree and keeps the
// files in the app's own storage (see FolderDrive); nothing is sent to a server.
package drive.api;

import com.google.android.gms.common.api.Api;

import gms.standin.LocalApi;

public final class Drive {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("Drive.API");

    public static final DriveContentsClient DriveApi = new FolderDrive();

    private Drive() {
    }
}
