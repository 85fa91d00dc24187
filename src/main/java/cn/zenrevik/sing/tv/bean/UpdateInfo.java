/*
 * Mutable holder of update settings: two independent flags, both false by default, a list of text
 * lines, a URL and a version code, all reached through getters and setters.
 */
package cn.zenrevik.sing.tv.bean;

/**
 * The update part of the server's config.
 */
public class UpdateInfo {
    private boolean forceUpdate;
    private boolean update;
    /**
     * The getter hands back this same array, so changes made through it change this object.
     */
    private String[] updateInfo;
    private String updateUrl;
    /**
     * A String, so comparing versions numerically needs parsing first.
     */
    private String versionCode;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String[] getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String[] updateInfo) {
        this.updateInfo = updateInfo;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
