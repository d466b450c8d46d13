/*
 * Gson target for the app-settings reply: version string, force-update flag and update link, read
 * only through getters.
 */
package com.galretor.app.models;

import com.google.gson.annotations.SerializedName;

public class AppSettingsResponse {
    @SerializedName("app_version")    private String  appVersion;
    /**
     * A missing key leaves this false.
     */
    @SerializedName("force_update")   private boolean forceUpdate;
    @SerializedName("app_url")        private String  appUrl;

    public String  getAppVersion()  { return appVersion; }
    public boolean isForceUpdate()  { return forceUpdate; }
    public String  getAppUrl()      { return appUrl; }
}
