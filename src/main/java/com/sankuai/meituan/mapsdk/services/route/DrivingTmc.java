/*
 * One traffic-condition segment of a driving route: point count, length, congestion level,
 * polyline, average speed and polyline index, with all but the count kept as strings. It is
 * parcelled field by field in a fixed order, and getLatLngs parses the polyline into LatLng points
 * lazily. DrivingRoute holds a list of these and rebuilds them from a Parcel through CREATOR.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public class DrivingTmc implements Parcelable {

    /**
     * Filled lazily from polyline by getLatLngs. It is not written to the Parcel.
     */
    private List<LatLng> latLngs;
    private int point_cnt; /*点个数*/
    private String distance;/*路段长度*/
    private String level;/*拥堵程度*/
    private String polyline;/*路段坐标点串*/
    private String speed;/*路段平均车速*/
    private String polyline_idx;/*路段坐标点串下标*/

    static {
        b.a("97947a0abf55d37fe7d8aea141a273b4");
    }

    public DrivingTmc() {
    }

    /**
     * Reads point_cnt, distance, level, polyline, speed and polyline_idx in the same order
     * writeToParcel writes them.
     */
    protected DrivingTmc(Parcel in) {
        point_cnt = in.readInt();
        distance = in.readString();
        level = in.readString();
        polyline = in.readString();
        speed = in.readString();
        polyline_idx = in.readString();
    }

    public static final Creator<DrivingTmc> CREATOR = new Creator<DrivingTmc>() {
        @Override
        public DrivingTmc createFromParcel(Parcel in) {
            return new DrivingTmc(in);
        }

        @Override
        public DrivingTmc[] newArray(int size) {
            return new DrivingTmc[size];
        }
    };

    @Override
    public String toString() {
        return "DrivingTmc{" +
                "point_cnt=" + point_cnt +
                ", distance='" + distance + '\'' +
                ", level='" + level + '\'' +
                ", polyline='" + polyline + '\'' +
                ", speed='" + speed + '\'' +
                ", polyline_idx='" + polyline_idx + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(point_cnt);
        dest.writeString(distance);
        dest.writeString(level);
        dest.writeString(polyline);
        dest.writeString(speed);
        dest.writeString(polyline_idx);
    }

    /**
     * Unlike DrivingRoute.getLatlngs, there is no check for an empty polyline:
     * MapUtils.strToLatLngs runs whenever nothing is cached. If it yields null, the next call
     * parses again.
     */
    public List<LatLng> getLatLngs() {
        if (latLngs == null) {
            latLngs = MapUtils.strToLatLngs(polyline);
        }
        return latLngs;
    }

    public int getPoint_cnt() {
        return point_cnt;
    }

    public void setPoint_cnt(int point_cnt) {
        this.point_cnt = point_cnt;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPolyline_idx() {
        return polyline_idx;
    }

    public void setPolyline_idx(String polyline_idx) {
        this.polyline_idx = polyline_idx;
    }
}
