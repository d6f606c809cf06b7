package com.norvania.dpaysdk.entity;

public class AppVersionInfo {
    private String version;
    private String copyRight;

    public AppVersionInfo(String version, String copyRight) {
        this.version = version;
        this.copyRight = copyRight;
    }

    public String getVersion() {
        return version;
    }

    public String getCopyRight() {
        return copyRight;
    }
}
