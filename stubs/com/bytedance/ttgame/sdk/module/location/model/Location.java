// Stand-in for the SDK core's saved location (see README).
package com.bytedance.ttgame.sdk.module.location.model;

public class Location {
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
