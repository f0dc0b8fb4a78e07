package com.elmevel.bloodglucosemeter.models;

/** A firmware release as the update server's version.xml describes it. */
public class OtaVersionInfo {
    public String name = "";
    public String versionName = "";
    public long versionCode;
    public String fileName = "";
    public String releaseDate = "";
    public String description = "";
}
