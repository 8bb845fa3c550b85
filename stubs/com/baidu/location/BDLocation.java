// Stand-in for the Baidu location SDK's fix (the SDK needs a native library and a remote service): built from the
// run setting garbelix.location = "country,province,city,cityCode,lat,lng"; "none" gives a fix without an address,
// as the SDK reports a failed fix.
package com.baidu.location;

public class BDLocation {
    private static final String DEFAULT = "中国,上海市,上海市,289,31.23,121.47";

    private String country;
    private String province;
    private String city;
    private String cityCode;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;

    static BDLocation fromSetting() {
        BDLocation loc = new BDLocation();
        String setting = System.getProperty("garbelix.location", DEFAULT);
        if (!"none".equals(setting)) {
            String[] parts = setting.split(",");
            loc.country = parts[0];
            loc.province = parts[1];
            loc.city = parts[2];
            loc.cityCode = parts[3];
            loc.latitude = Double.parseDouble(parts[4]);
            loc.longitude = Double.parseDouble(parts[5]);
        }
        return loc;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
