/*
 * Shared static helpers for the plugin. They format millisecond timestamps as local-time strings,
 * convert GCJ-02 coordinates to BD-09, and read settings from either the app's content provider or
 * the Flutter shared preferences file. The preference, provider and app-name reads go through
 * MdpApplication.sInstance, so that instance must exist before they run.
 */
package com.pelmelix.flutter.mdp_flutter_plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelmelix.flutter.mdp_flutter_plugin.MdpApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

    public static final String PROVIDER_NAME="WlhyzybShareProvider";
    public static final String GET_SHARE_DATA="getShareData";

    /**
     * Private so that the class is never instantiated; only its static members are used.
     */
    private Utils(){

    }

    public static final String LOCAL_DETAIL_TIME_PATTERN_STRING = "yyyy-MM-dd HH:mm:ss" ;
    public static final String LOCAL_DETAIL_TIME_PATTERN_STRING_YMD = "yyyy-MM-dd" ;
    public static final String LOCAL_DETAIL_TIME_PATTERN_STRING_HM = "HH:mm" ;
    /*毫秒时间戳转为本地时间字符串*/
    public static String utc2Local(long  milliseconds){
        return utc2Local(milliseconds,LOCAL_DETAIL_TIME_PATTERN_STRING);
    };
    /*毫秒时间戳转为本地日期字符串*/
    public static String utc2LocalYMD(long  milliseconds){
        return utc2Local(milliseconds,LOCAL_DETAIL_TIME_PATTERN_STRING_YMD);
    };
    /*毫秒时间戳转为本地时分字符串*/
    public static String utc2LocalHM(long  milliseconds){
        return utc2Local(milliseconds,LOCAL_DETAIL_TIME_PATTERN_STRING_HM);
    };
    /*毫秒时间戳按格式转为本地时间字符串，0返回空串*/
    public static String utc2Local(long  milliseconds, String pattern){
        // Formats in the device's default time zone, so the same instant gives different text on
        // devices set to different zones; the pattern HH:mm, for example, yields only hours and
        // minutes.
        if (milliseconds != 0) {
            Date date = utcMsTimeToDate(milliseconds);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getDefault());
            return format.format(date);
        }
        return "";
    };
    /*utc时间转化为date*/
    public static Date utcMsTimeToDate(long milliseconds)
    {
        // The Calendar round trip returns a Date for the same instant; no time-zone shift happens
        // here.
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(milliseconds);
        return cl.getTime();
    }
    /**
     * Shared public formatter that keeps two decimals, so 3.14159 becomes "3.14". It is static and
     * mutable, so a change to it affects every user.
     */
    public static DecimalFormat df = new DecimalFormat("######0.00");
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * Returns {longitude, latitude} in that order, which is why callers read index 1 as latitude.
     */
    public static double[] gcj02tobd09(double lng, double lat)
    {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * x_pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lng, bd_lat};
    }

    /*应用名称，取不到返回空串*/
    public static String getAppName(){
        try {
            // Any failure, such as a missing package entry or an unset sInstance, is logged and
            // yields an empty string.
            PackageManager packageManager = MdpApplication.sInstance.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(MdpApplication.sInstance.getPackageName(), 0);
            return String.valueOf(applicationInfo.loadLabel(packageManager));
        } catch (Exception e) {
            Log.e("ContentValues", "getAppName Exception:" + e.getMessage());
            return "";
        }
    }

    /**
     * Casts the provider's value to boolean, so a stored value that is not a Boolean makes the
     * cast throw ClassCastException.
     */
    public  static Boolean getShareSettingBool(String key){
       // Without data from the provider this is the default, false.
       return (boolean)getShareSetting(key,"","bool");
   }
   public  static String getShareSetting(String key,String defaultValue){
      // The cast requires the provider to return a String or null for this key.
      return (String)getShareSetting(key,defaultValue,"str");
   }
    public  static String getShareValue(String key,String defaultValue){
        // Reads the file used by Flutter's shared_preferences plugin, whose keys carry the
        // "flutter." prefix, so callers pass the key without that prefix.
        SharedPreferences sharedPreferences = MdpApplication.sInstance.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("flutter."+key,defaultValue);
    }

    public  static boolean getShareValueBool(String key,boolean defaultValue){
        SharedPreferences sharedPreferences = MdpApplication.sInstance.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // SharedPreferences.getBoolean throws ClassCastException when the value stored under the
        // key is not a boolean.
        return sharedPreferences.getBoolean("flutter."+key,defaultValue);
    }

    private static Object getShareSetting(String key,String defaultValue,String type){
        Cursor cursor = null;
        Object data=null;
        try {
            // Reads from the app's ShareProvider (truckbroker service); the key, default and type
            // travel as selection arguments and the value comes back in the cursor extras under "data".
            cursor = MdpApplication.sInstance.getContentResolver().query(
                    Uri.parse("content://"+PROVIDER_NAME+"/"+GET_SHARE_DATA), null, null,
                    new String[]{"flutter."+key, defaultValue,type},null);
            // A provider exception or a null cursor leaves data null, which sends the method to
            // the fallback below.
            if (cursor != null) {
                Bundle extras = cursor.getExtras();
                if(extras!=null) {
                    data= extras.get("data");
                }
            }
        }catch (Exception ex){
            Log.e("ContentValues", "getShareSetting Exception:"+ex.getMessage());
            ex.printStackTrace();
        }finally {
            if (cursor != null) {
                // Closing in finally releases the cursor whether or not reading the extras threw.
                cursor.close();
            }
        }
        // 取不到数据时返回默认值（bool类型按默认值解析，""为false）
        if (data == null) {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so "yes" gives
            // false; for type "str" the default string is returned as it is.
            data = "bool".equals(type) ? (Object) Boolean.parseBoolean(defaultValue) : defaultValue;
        }
        return data;
    }
}
