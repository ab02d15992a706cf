/*
 * Declares a debug-settings contract as getter and setter pairs for several domains, two update
 * URLs, a delay, a cache switch and a half-failure flag, plus addNextFail taking a count;
 * ServerUtils reads mpDomain from an implementation it gets as the "mapi_debug" service.
 */
package com.dianping.serviceimpl.data;

public abstract interface MApiDebugAgent
{
  public abstract void addNextFail(int count);

  public abstract long delay();

  /**
   * Reader paired with setDisableCache; the names differ, so search for both when changing this
   * setting.
   */
  public abstract boolean disabeCache();

  public abstract String efteUpdateUrl();

  public abstract String efteWeb();

  public abstract boolean failHalf();

  public abstract String getCashierDomain();

  public abstract String getPushDomain();

  /**
   * In debug builds ServerUtils uses this value, and null or empty there means the beta default
   * applies.
   */
  public abstract String mpDomain();

  public abstract String mpHtmlDomain();

  public abstract void setCashierDomain(String domain);

  public abstract void setDelay(long delay);

  public abstract void setDisableCache(boolean disable);

  public abstract void setEfteUpdateUrl(String url);

  public abstract void setEfteWeb(String web);

  public abstract void setFailHalf(boolean failHalf);

  public abstract void setMpDomain(String domain);

  public abstract void setMpHtmlDomain(String domain);

  public abstract void setPushDomain(String domain);

  public abstract void setTuanDomain(String domain);

  public abstract void setTuanHtmlDomain(String domain);

  public abstract void setZeusUpdateUrl(String url);

  public abstract String tuanDomain();

  public abstract String tuanHtmlDomain();

  public abstract String zeusUpdateUrl();
}
