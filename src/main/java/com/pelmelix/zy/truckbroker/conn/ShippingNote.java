/*
 * Holds one shipping note's route, vehicle and send-schedule data and lets Android pass it between
 * components as a Parcelable. writeToParcel and the Parcel constructor move the same fields in one
 * fixed order, with each nullable Double preceded by a presence byte, and CREATOR rebuilds
 * instances through that constructor. Four String getters return an empty string in place of null
 * or the text "null", while every other getter returns the stored value as is. Setters and
 * parceling keep the raw values, so such "null" text survives a round trip and is only cleaned
 * when read through those getters.
 */
package com.pelmelix.zy.truckbroker.conn;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingNote implements Parcelable {
    // 已发送次数
    private int alreadySendCount;

    // 司机姓名
    private String driverName;

    // 结束地点行政区划代码
    private String endCountrySubdivisionCode;

    // 结束地点纬度
    private Double endLatitude;

    // 结束地点文本
    private String endLocationText;

    // 结束地点经度
    private Double endLongitude;

    // 发送间隔
    private long interval;

    // 发送次数
    private int sendCount;

   //唯一性索引流水号
    private String serialNumber;

   //运单编号
    private String shippingNoteNumber;

   //起始行政区代码
    private String startCountrySubdivisionCode;

    // 起始点纬度
    private Double startLatitude;

   //起始点文本
    private String startLocationText;

    //起始点经度
    private Double startLongitude;

    // 车牌号
    private String vehicleNumber;

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel depends on the
     * Parcel constructor reading fields in the same order writeToParcel wrote them.
     */
    public static final Creator<ShippingNote> CREATOR = new Creator<ShippingNote>() {
        @Override
        public ShippingNote createFromParcel(Parcel in) {
            return new ShippingNote(in);
        }

        @Override
        public ShippingNote[] newArray(int size) {
            return new ShippingNote[size];
        }
    };

    public String getSerialNumber() {
        // Null, or text that trims to "null", becomes ""; for example " null " gives "", while "
        // 12 " is returned untrimmed as " 12 ". The three getters below apply the same rule to
        // their fields.
        return serialNumber==null || "null".equals(serialNumber.trim())?"":serialNumber;
    }


    public String getEndCountrySubdivisionCode() {
        return endCountrySubdivisionCode==null || "null".equals(endCountrySubdivisionCode.trim())?"":endCountrySubdivisionCode;
    }

    public String getShippingNoteNumber() {
        return shippingNoteNumber==null || "null".equals(shippingNoteNumber.trim())?"":shippingNoteNumber;
    }

    public String getStartCountrySubdivisionCode() {
        return startCountrySubdivisionCode==null || "null".equals(startCountrySubdivisionCode.trim())?"":startCountrySubdivisionCode;
    }





    public int getAlreadySendCount() {
        return alreadySendCount;
    }

    public void setAlreadySendCount(int alreadySendCount) {
        this.alreadySendCount = alreadySendCount;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setEndCountrySubdivisionCode(String endCountrySubdivisionCode) {
        this.endCountrySubdivisionCode = endCountrySubdivisionCode;
    }

    public Double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(Double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public String getEndLocationText() {
        return endLocationText;
    }

    public void setEndLocationText(String endLocationText) {
        this.endLocationText = endLocationText;
    }

    public Double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(Double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setShippingNoteNumber(String shippingNoteNumber) {
        this.shippingNoteNumber = shippingNoteNumber;
    }

    public void setStartCountrySubdivisionCode(String startCountrySubdivisionCode) {
        this.startCountrySubdivisionCode = startCountrySubdivisionCode;
    }

    public Double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(Double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public String getStartLocationText() {
        return startLocationText;
    }

    public void setStartLocationText(String startLocationText) {
        this.startLocationText = startLocationText;
    }

    public Double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(Double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    /**
     * Leaves the Double fields null and the numeric fields 0 until setters run, which
     * writeToParcel handles through its presence bytes.
     */
    public ShippingNote(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method but not the other shifts every later read and corrupts the rebuilt
     * object.
     */
    public ShippingNote(Parcel in) {
        alreadySendCount = in.readInt();
        driverName = in.readString();
        endCountrySubdivisionCode = in.readString();
        // A 0 byte means writeToParcel saw null and wrote no double, so nothing more is read for
        // this field; any other byte is followed by the value. For example, endLatitude 30.5 is
        // written as byte 1 and then 30.5, and read back the same way.
        if (in.readByte() == 0) {
            endLatitude = null;
        } else {
            endLatitude = in.readDouble();
        }
        endLocationText = in.readString();
        if (in.readByte() == 0) {
            endLongitude = null;
        } else {
            endLongitude = in.readDouble();
        }
        interval = in.readLong();
        sendCount = in.readInt();
        serialNumber = in.readString();
        shippingNoteNumber = in.readString();
        startCountrySubdivisionCode = in.readString();
        if (in.readByte() == 0) {
            startLatitude = null;
        } else {
            startLatitude = in.readDouble();
        }
        startLocationText = in.readString();
        if (in.readByte() == 0) {
            startLongitude = null;
        } else {
            startLongitude = in.readDouble();
        }
        vehicleNumber = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw fields rather than the getters' sanitized values, so a serialNumber
        // holding "null" is parceled as "null".
        dest.writeInt(alreadySendCount);
        dest.writeString(driverName);
        dest.writeString(endCountrySubdivisionCode);
        // A boxed Double can be null, which writeDouble cannot carry, so a presence byte precedes
        // each coordinate; the other three coordinates below follow the same pattern.
        if (endLatitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(endLatitude);
        }
        dest.writeString(endLocationText);
        if (endLongitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(endLongitude);
        }
        dest.writeLong(interval);
        dest.writeInt(sendCount);
        dest.writeString(serialNumber);
        dest.writeString(shippingNoteNumber);
        dest.writeString(startCountrySubdivisionCode);
        if (startLatitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(startLatitude);
        }
        dest.writeString(startLocationText);
        if (startLongitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(startLongitude);
        }
        dest.writeString(vehicleNumber);
    }
}
