// Stand-in for the ALCT MDP SDK (com.alct.mdp): a position (Baidu coordinates) reported with a shipment event.
package com.alct.mdp.model;

public class Location {
    private double baiduLatitude;
    private double baiduLongitude;
    private String location;
    private String time;

    public void setBaiduLatitude(double baiduLatitude) {
        this.baiduLatitude = baiduLatitude;
    }

    public void setBaiduLongitude(double baiduLongitude) {
        this.baiduLongitude = baiduLongitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
