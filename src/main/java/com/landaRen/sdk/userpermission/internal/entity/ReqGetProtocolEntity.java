/*
 * Holds the app id, language and version numbers of a protocol request, usable as a Gson object
 * or, through toMap, as string parameters; major and minimum stay 0 unless their setters run.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ReqGetProtocolEntity {


    @SerializedName(value = "app_id")
    private String appid;
    private String language;
    private int major;
    private int minimum;

    public ReqGetProtocolEntity(String appid, String language) {
        this.appid = appid;
        this.language = language;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public String getAppid() {
        return appid;
    }

    public String getLanguage() {
        return language;
    }

    public int getMajor() {
        return major;
    }

    public int getMinimum() {
        return minimum;
    }

    /**
     * Uses the same app_id key as the annotation; ints become text by concatenation, e.g. an unset
     * major gives "0", and a null appid or language is stored as a null value.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appid);
        map.put("language", language);
        map.put("major", major + "");
        map.put("minimum", minimum + "");
        return map;
    }
}
