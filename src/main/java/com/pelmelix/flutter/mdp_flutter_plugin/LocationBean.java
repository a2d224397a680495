/*
 * Plain mutable holder for one position and its address, with a getter and setter per field.
 */
package com.pelmelix.flutter.mdp_flutter_plugin;

/**
 * 位置信息（gcj02坐标及地址）
 */
public class LocationBean {
    /**
     * lat and lon read 0.0 and address null until set.
     */
    private double lat;
    private double lon;
    private String address;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
