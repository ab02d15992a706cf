/*
 * Builds Retrofit calls for the map search service: POI search, geocoding, reverse geocoding and
 * its text variant, and riding, driving, walking and transit routing. Each public method runs the
 * same three steps: preInject from CommonManager works on the caller's params map, addHeaders
 * builds a header map from the context, and both go to the header-carrying SearchApi overload. The
 * returned Call is not yet executed; the caller chooses synchronous or asynchronous execution and
 * can cancel it. All methods share one SearchApi proxy created when the class loads.
 */
package com.sankuai.meituan.mapsdk.services.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.mapcore.config.BaseBean;
import com.sankuai.meituan.mapsdk.mapcore.config.CommonManager;
import com.sankuai.meituan.mapsdk.mapcore.network.RetrofitService;
import com.sankuai.meituan.mapsdk.services.geo.GeoCodeResult;
import com.sankuai.meituan.mapsdk.services.geo.ReGeoCodeResult;
import com.sankuai.meituan.mapsdk.services.poi.PoiResult;
import com.sankuai.meituan.mapsdk.services.route.DrivingRoute;
import com.sankuai.meituan.mapsdk.services.route.RidingRoute;
import com.sankuai.meituan.mapsdk.services.route.TransitRoute;
import com.sankuai.meituan.mapsdk.services.route.WalkingRoute;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

public class SearchManager extends CommonManager {

  static {
    b.a("2145b2d56d24ca6ebfed3535730afa5c");
  }

  /**
   * Created once during class initialisation and reused for every request, so each method only
   * builds a Call rather than a new proxy; if create throws here, loading the class fails.
   */
  private static final SearchApi SEARCH_API = RetrofitService.INSTANCE.create(SearchApi.class);

  public static final String EXTENSIONS = "extensions";
  @Deprecated
  public static final String FILTER = "filter";
  public static final String STRATEGY="strategy";

  /******************************* search common *****************************/
  public static final String CITY_LIMIT = "citylimit";
  public static final String ADDRESS = "address";
  public static final String PAGE = "page";
  public static final String PAGE_SIZE = "pagesize";
  public static final String KEYWORD = "keyword";
  public static final String CITY = "city";
  public static final String LOCATION = "location";
  public static final String REGION = "region";
  public static final String RADIUS = "radius";

  /******************************* search sort *****************************/
  public static final String SCENARIO = "scenario";
  /**
   * Keys for sorting and filtering; the SearchConstant OrderBy annotation lists DISTANCE as its
   * value for orderby.
   */
  public static final String ORDER_BY = "orderby";
  public static final String ADVANCEDFILTER = "advancedfilter";

  /******************************* route search *****************************/
  public static final String MULTIPATH = "multipath";
  /**
   * Keys for route searches; since all four routing methods hit the same routing path, only the
   * query parameters and headers sent, including anything preInject adds, can tell the server
   * which kind of route is wanted.
   */
  public static final String ORIGIN = "origin";
  public static final String DESTINATION = "destination";
  public static final String WAYPOINTS = "wayPoints";
  public static final String TMC = "tmc";
  public static final String MODE = "mode";

  /**
   * Private so the class is used only through its static methods.
   */
  private SearchManager() {
  }

  /********************** poi search **********************/
  /**
   * poi query请求
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<PoiResult>> poiSearch(@NonNull Context context, @NonNull Map<String, String> params) {
    // preInject runs first so anything it adds to or changes in params is already in the map when
    // it is handed to Retrofit.
    preInject(context,params);
    // Headers are rebuilt from the context for every request rather than cached.
    Map<String, String> headers= addHeaders(context);
    // Only builds the Call; no network traffic happens until the caller executes or enqueues it.
    return SEARCH_API.search(params,headers);
  }

  /**
   * 地理编码（地址转坐标）请求
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<List<GeoCodeResult>>> geo(@NonNull Context context, @NonNull Map<String, String> params) {
    preInject(context, params);
    Map<String, String> headers= addHeaders(context);
    // Same inject, headers, call sequence as poiSearch; here the response data is parsed as a list
    // of GeoCodeResult.
    return SEARCH_API.geo(params,headers);
  }

  /**
   * 逆地理编码坐标转地址请求
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<ReGeoCodeResult>> revGeo(@NonNull Context context, @NonNull Map<String, String> params) {
    preInject(context, params);
    Map<String, String> headers= addHeaders(context);
    // Reverse geocoding expects one ReGeoCodeResult in the response body, not a list as geo does.
    return SEARCH_API.reGeo(params,headers);
  }

  /**
   * 逆地址简要搜索
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<String>> textReGeo(@NonNull Context context,@NonNull Map<String, String> params){
    preInject(context,params);
    Map<String, String> headers= addHeaders(context);
    // The payload of this variant is parsed as a plain String instead of a structured result.
    return SEARCH_API.textReGeo(params, headers);
  }

  /********************** route search **********************/
  /**
   * 骑行路线规划请求
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<List<RidingRoute>>> ridingSearch(@NonNull Context context, @NonNull Map<String, String> params) {
    // Sent to the same routing path as the other route methods; the generic type here only
    // controls how the response is parsed into RidingRoute objects.
    preInject(context, params);
    Map<String, String> headers= addHeaders(context);
    return SEARCH_API.riding(params,headers);
  }

  /**
   * 驾车路线规划请求
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<List<DrivingRoute>>> drivingSearch(@NonNull Context context, @NonNull Map<String, String> params) {
    preInject(context, params);
    Map<String, String> headers= addHeaders(context);
    return SEARCH_API.driving(params,headers);
  }

  /**
   * 步行路线规划请求
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<List<WalkingRoute>>> walkingSearch(@NonNull Context context, @NonNull Map<String, String> params) {
    preInject(context, params);
    Map<String, String> headers= addHeaders(context);
    return SEARCH_API.walking(params,headers);
  }

  /**
   * 公交路线规划请求
   * 参数：params -> 请求参数
   * 返回值：Call ->  请求句柄
   */
  public static Call<BaseBean<List<TransitRoute>>> transitSearch(@NonNull Context context, @NonNull Map<String, String> params) {
    preInject(context, params);
    Map<String, String> headers= addHeaders(context);
    return SEARCH_API.transit(params,headers);
  }

  interface SearchApi{
    /**************************** group search *******************************/
    @GET("search")
    Call<BaseBean<PoiResult>> search(@QueryMap Map<String, String> params);

    /**************************** group search(heads) *******************************/
    @GET("search")
    Call<BaseBean<PoiResult>> search(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);


    /**************************** geocode search *******************************/
    @GET("geo")
    Call<BaseBean<List<GeoCodeResult>>> geo(@QueryMap Map<String, String> params);

    /**************************** geocode search(heads) *******************************/
    @GET("geo")
    Call<BaseBean<List<GeoCodeResult>>> geo(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**************************** regeocode search *******************************/
    @GET("regeo")
    Call<BaseBean<ReGeoCodeResult>> reGeo(@QueryMap Map<String, String> params);

    /**************************** regeocode search(heads) *******************************/
    @GET("regeo")
    Call<BaseBean<ReGeoCodeResult>> reGeo(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**************************** regeocode text search *******************************/
    @GET("regeo/text")
    Call<BaseBean<String>> textReGeo(@QueryMap Map<String,String> params);

    /**************************** regeocode text search(heads) *******************************/
    @GET("regeo/text")
    Call<BaseBean<String>> textReGeo(@QueryMap Map<String,String> params, @HeaderMap Map<String, String> headers);

    /**************************** riding search route *******************************/
    @GET("routing")
    Call<BaseBean<List<RidingRoute>>> riding(@QueryMap Map<String, String> params);

    /**************************** riding search route(heads) *******************************/
    @GET("routing")
    Call<BaseBean<List<RidingRoute>>> riding(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**************************** driving search route *******************************/
    @GET("routing")
    Call<BaseBean<List<DrivingRoute>>> driving(@QueryMap Map<String, String> params);

    /**************************** driving search route(heads) *******************************/
    @GET("routing")
    Call<BaseBean<List<DrivingRoute>>> driving(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**************************** walking search route *******************************/
    @GET("routing")
    Call<BaseBean<List<WalkingRoute>>> walking(@QueryMap Map<String, String> params);

    /**************************** walking search route(heads) *******************************/
    @GET("routing")
    Call<BaseBean<List<WalkingRoute>>> walking(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**************************** transit search route *******************************/
    @GET("routing")
    Call<BaseBean<List<TransitRoute>>> transit(@QueryMap Map<String, String> params);

    /**************************** transit search route(heads) *******************************/
    @GET("routing")
    Call<BaseBean<List<TransitRoute>>> transit(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);
  }
}
