/*
 * Builds the request that asks the update service for the newest app version and turns the reply
 * into an UpGradeInfo. Callers fill the fields through the setters before running the task.
 * initAction and initParams read those fields to form the endpoint and the JSON body, and
 * parseResponse reads the ResData object of the reply.
 */
package net.mirifen.littleboy.upgrade.mgr;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.base.http.HttpJsonTask;
import net.mirifen.littleboy.upgrade.vo.LastVersionFilter;
import net.mirifen.littleboy.upgrade.vo.UpGradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionTask extends HttpJsonTask<UpGradeInfo> {

    /**
     * Only Source, Version, Token and DeviceOS are written into the body. An unset one has no key
     * in the body, because put with a null value removes the mapping.
     */
    private String Source;
    private String Version;
    private String Token;
    private String PlatFormType;
    private String DeviceOS;

    public void setParams(String Source) {
        this.Source = Source;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public void setPlatFormType(String PlatFormType) {
        this.PlatFormType = PlatFormType;
    }

    public void setDeviceOS(String DeviceOS) {
        this.DeviceOS = DeviceOS;
    }

    @Override
    protected String initAction() {
        return LittleBoyConfig.BASE.Update_URL + "Update/GetAppLastVersion";
    }

    @Override
    protected JSONObject initParams() {
        // On a failure the body is null rather than partly filled.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("Source", Source);
            object.put("Version", Version);
            object.put("Token", Token);
            object.put("DeviceOS", DeviceOS);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected UpGradeInfo parseResponse(JSONObject jsonObject) {
        UpGradeInfo version = null;
        try {
            // getJSONObject throws when ResData is missing or is not an object. The catch below
            // then makes the method return null, and so does a missing ID, Version, VersionDesc,
            // Source, FileUrl or ForcedUpdating.
            JSONObject versionJsonObject = jsonObject.getJSONObject("ResData");
            if (versionJsonObject != null) {
                version = new UpGradeInfo();
                version.setId(versionJsonObject.getInt("ID"));
                version.setVersion(versionJsonObject.getString("Version"));
                version.setVersionDesc(versionJsonObject.getString("VersionDesc"));
                version.setVerSource(versionJsonObject.getString("Source"));
                version.setFileUrl(versionJsonObject.getString("FileUrl"));
                version.setForcedUpdating(versionJsonObject.getInt("ForcedUpdating"));

                LastVersionFilter lvf = new LastVersionFilter();
                // A missing or null LastVersionFilter object leaves the filter empty, so the returned
                // object always has one.
                JSONObject filterJsonObject = versionJsonObject.optJSONObject("LastVersionFilter");
                if (filterJsonObject != null) {
                    // optString yields an empty string for a missing key, so only a non-empty
                    // value is set on the filter. For example, Android_Device_Version "21" is kept
                    // as the text "21", and the checker classes parse it with Integer.parseInt.
                    String deviceVersion = filterJsonObject.optString("Android_Device_Version");
                    if (deviceVersion.length() > 0) {
                        lvf.setAndroid_device_version(deviceVersion);
                    }

                    String androidAppVersion = filterJsonObject.optString("Android_App_Version");
                    if (androidAppVersion.length() > 0) {
                        lvf.setAndroid_app_version(androidAppVersion);
                    }
                }
                version.setLastVersionFilter(lvf);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }
}
