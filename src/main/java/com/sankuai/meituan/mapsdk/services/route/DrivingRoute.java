/*
 * Describes one driving route: start and end points, distance, duration, encoded polyline,
 * strategy, cost, traffic-light count, a list of DrivingStep segments and a list of DrivingTmc
 * traffic segments. The SerializedName annotations map the JSON keys end_point and start_point
 * onto the camel-case fields for Gson. The object moves through an Android Parcel field by field,
 * but the LatLng list is never parcelled. getLatlngs parses that list from polyline on first
 * request and caches it.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public class DrivingRoute implements Parcelable {

    /**
     * Cache that getLatlngs derives from polyline. It is left out of the Parcel, so a route read
     * back from a Parcel rebuilds it on demand.
     */
    private List<LatLng> latLngs;/*另一种数据结构，方便开发*/
    @SerializedName("end_point")
    private String endPoint;//终点
    @SerializedName("start_point")
    private String startPoint;//起点
    private double distance;//距离
    private double duration;//预计时间
    private String polyline;//路径坐标点串
    private String strategy;//路径规划策略
    private int cost;//费用
    private List<DrivingStep> steps;//导航段列表
    private List<DrivingTmc> tmcs;
    private int traffic_lights;

    static {
        b.a("a528ea2769148751fd0512c4c446da1a");
    }

    public DrivingRoute() {
    }

    /**
     * Reads endPoint, startPoint, distance, duration, polyline, strategy, cost, steps, tmcs and
     * traffic_lights, in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods.
     */
    protected DrivingRoute(Parcel in) {
        endPoint = in.readString();
        startPoint = in.readString();
        distance = in.readDouble();
        duration = in.readDouble();
        polyline = in.readString();
        strategy = in.readString();
        cost = in.readInt();
        steps = in.createTypedArrayList(DrivingStep.CREATOR);
        // DrivingTmc.CREATOR rebuilds each traffic segment; their own LatLng caches are not
        // carried either.
        tmcs = in.createTypedArrayList(DrivingTmc.CREATOR);
        traffic_lights = in.readInt();
    }

    public static final Creator<DrivingRoute> CREATOR = new Creator<DrivingRoute>() {
        @Override
        public DrivingRoute createFromParcel(Parcel in) {
            return new DrivingRoute(in);
        }

        @Override
        public DrivingRoute[] newArray(int size) {
            return new DrivingRoute[size];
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

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public List<DrivingStep> getSteps() {
        return steps;
    }

    public void setSteps(List<DrivingStep> steps) {
        this.steps = steps;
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

    public List<DrivingTmc> getTmcs() {
        return tmcs;
    }

    public void setTmcs(List<DrivingTmc> tmcs) {
        this.tmcs = tmcs;
    }

    public int getTraffic_lights() {
        return traffic_lights;
    }

    public void setTraffic_lights(int traffic_lights) {
        this.traffic_lights = traffic_lights;
    }

    /**
     * Parses only when nothing is cached and polyline is non-empty; with a null or empty polyline
     * it returns null. Once the list is cached, a later setPolyline leaves it unchanged.
     */
    public List<LatLng> getLatlngs() {
        if (latLngs == null && !TextUtils.isEmpty(polyline)) {
            latLngs = MapUtils.strToLatLngs(polyline);
        }
        return latLngs;
    }

    @Override
    public String toString() {
        return "DrivingRoute{" +
                "steps=" + steps +
                ",tmcs=" + tmcs +
                ", cost=" + cost +
                ", strategy='" + strategy + '\'' +
                ", polyline='" + polyline + '\'' +
                ", duration=" + duration +
                ", distance=" + distance +
                ", startPoint='" + startPoint + '\'' +
                ", endPoint='" + endPoint + '\'' +
                "traffic_lights=" + traffic_lights +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in the same order as the Parcel constructor. latLngs is omitted because it can be
     * recomputed from polyline.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endPoint);
        dest.writeString(startPoint);
        dest.writeDouble(distance);
        dest.writeDouble(duration);
        dest.writeString(polyline);
        dest.writeString(strategy);
        dest.writeInt(cost);
        dest.writeTypedList(steps);
        dest.writeTypedList(tmcs);
        dest.writeInt(traffic_lights);
    }
}
