package com.sankuai.meituan.mapsdk.services.base;

import android.support.annotation.StringDef;

import com.meituan.android.paladin.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SearchConstant {

  /************************** poi search filter ********************************/
  /**
   * Use this flag if you need the waimai poi in the results.
   */
  public static final String WAIMAI="WAIMAI";
  /**
   * Use this flag if you need the waimai poi in the results.
   */
  public static final String WAIMAI_POI="WAIMAI_POI";
  /**
   * Use this flag if you need the waimai address in the results.
   */
  public static final String WAIMAI_ADDR="WAIMAI_ADDR";
  /**
   * Attribute字段过滤条件，表示按距离中心点由近到远
   */
  public static final String DISTANCE="distance";
  /**
   * Attribute字段过滤条件，表示按权重作为排序
   */
  public static final String WEIGHT="weight";
  /**
   * Attribute字段过滤条件，表示全部返回
   */
  public static final String RETALL="RETALL";
  /**
   * Close the merchants in the night.
   */
  public static final String NIGHT_ENABLE="NIGHT_ENABLE";
  /**
   * This is lowercase like DISTANCE and WEIGHT, while most neighbours are uppercase. Keep each
   * literal's case exactly as written.
   */
  public static final String CATEGORY = "category";
  /**
   * Attribute字段过滤条件，表示按相关性作为排序
   */
  public static final String GENERAL="GENERAL";

  /************************** route search strategy ********************************/
  /**
   * 绕过高速，尽量避免高速高架。
   */
  public static final String AVOID_TOLLROAD = "AVOID_TOLLROAD";
  /**
   * 最短距离
   */
  public static final String SHORTEST = "SHORTEST";
  /**
   * 最快速度
   */
  public static final String FASTEST = "FASTEST";
  /**
   * 最小换乘
   */
  public static final String LESS_TRANSFER = "LESS_TRANSFER";
  /**
   * 最少步行
   */
  public static final String LESS_WALK = "LESS_WALK";
  /******************************* geo search **********************************/
  /**
   * 同市排序
   */
  public static final String CITY="CITY";
  /**
   * 行政区排序
   */
  public static final String ADMIN="ADMIN";
  /**
   * 商圈
   */
  public static final String BUSINESS_AREA = "商圈";

  /********************** around search **********************/
  /**
   * 同市排序
   */
  public static final String NEARBY = "NEARBY";

  /******************************* route search **********************************/
  /**
   * 步行路线规划
   */
  public static final String WALKING="WALKING";

  /**
   * 驾车路线规划
   */
  public static final String DRIVING="DRIVING";

  /**
   * 公交路线规划
   */
  public static final String TRANSIT="TRANSIT";

  /**
   * 骑行路线规划
   */
  public static final String RIDING="RIDING";

  /**
   * 酒店搜索(冗余添加key)
   */
  public static final String HOTEL = "HOTEL";

  static {
    b.a("83d8c93cd4958d3e2b30592c30e8ad93");
  }


  /** 步行路线规划策略 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface WalkingStrategy {}

  /** 驾车路线规划策略 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface DrivingStrategy {}

  /** 公交路线规划策略 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TransitStrategy {}

  /** 骑行路线规划策略 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface RidingStrategy {}

  /******************************* mode **********************************/
  @StringDef({DISTANCE})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {}


  /******************************* order by **********************************/
  /**
   * {@link OrderBy DISTANCE}
   */
  @StringDef({DISTANCE})
  @Retention(RetentionPolicy.SOURCE)
  public @interface OrderBy {}

  /** poi检索场景是否是外卖 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ScenarioPoi {}

  /** 逆地址搜索结果是否需要外卖 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ScenarioRegeo {}

  /** 逆地址简要搜索结果是否需要外卖 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ScenarioTextRegeo {}

  /** poi输入提示是否是外卖场景 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ScenarioTip {}

  /** 区域搜索策略 */
  @Deprecated
  @Retention(RetentionPolicy.SOURCE)
  public @interface FilterValue {}

  /** 区域搜索过滤条件 */
  @Deprecated
  @Retention(RetentionPolicy.SOURCE)
  public @interface FilterName {}

  /** 搜索结果优先展示的类型 */
  @Retention(RetentionPolicy.SOURCE)
  public @interface REGION {}

  /**
   * This throws even when reached through reflection, so no instance can exist; the class holds
   * only static constants and annotations.
   */
  private SearchConstant() {
    throw new UnsupportedOperationException("Utility should not be Instance");
  }
}
