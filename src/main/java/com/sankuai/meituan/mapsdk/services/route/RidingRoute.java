/*
 * A single riding route: distance, duration, encoded polyline, start and end points, and a list of
 * RidingStep segments. It moves through a Parcel in a fixed field order and parses polyline into
 * LatLng points on the first call to getLatlngs. Its fields are a subset of DrivingRoute's,
 * without strategy, cost, traffic segments or traffic lights.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public class RidingRoute implements Parcelable {

    private double distance;//距离
    private double duration;//预计时间
    private String polyline;//路径坐标点串
    private List<RidingStep> steps;//导航段列表
    /**
     * Cache for getLatlngs. It is neither parcelled nor printed by toString.
     */
    private List<LatLng> latlngs;
    @SerializedName("start_point")
    private String startPoint;
    @SerializedName("end_point")
    private String endPoint;

    static {
        b.a("08c036018a59bfbaff5d786ea3537551");
    }

    public RidingRoute() {
    }

    /**
     * Reads endPoint, startPoint, distance, duration, polyline and steps in the order
     * writeToParcel writes them.
     */
    protected RidingRoute(Parcel in) {
        endPoint = in.readString();
        startPoint = in.readString();
        distance = in.readDouble();
        duration = in.readDouble();
        polyline = in.readString();
        steps = in.createTypedArrayList(RidingStep.CREATOR);
    }

    public static final Creator<RidingRoute> CREATOR = new Creator<RidingRoute>() {
        @Override
        public RidingRoute createFromParcel(Parcel in) {
            return new RidingRoute(in);
        }

        @Override
        public RidingRoute[] newArray(int size) {
            return new RidingRoute[size];
        }
    };

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public List<RidingStep> getSteps() {
        return steps;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public void setSteps(List<RidingStep> steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        return "RidingRoute{" +
                "distance=" + distance +
                ", duration=" + duration +
                ", polyline='" + polyline + '\'' +
                ", steps=" + steps +
                ", startPoint='" + startPoint + '\'' +
                ", endPoint='" + endPoint + '\'' +
                '}';
    }

    /**
     * Parses once and keeps the result. There is no empty check as in DrivingRoute, so any call
     * with nothing cached reaches MapUtils.strToLatLngs, and a later setPolyline does not refresh
     * the cache.
     */
    public List<LatLng> getLatlngs() {
        if (latlngs == null) {
            latlngs = MapUtils.strToLatLngs(polyline);
        }
        return latlngs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor field for field. latlngs is left out and rebuilt from
     * polyline after the route is read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endPoint);
        dest.writeString(startPoint);
        dest.writeDouble(distance);
        dest.writeDouble(duration);
        dest.writeString(polyline);
        dest.writeTypedList(steps);
    }
}
