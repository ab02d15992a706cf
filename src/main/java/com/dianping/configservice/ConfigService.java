/*
 * Contract for a config store: read the current JSON, trigger a refresh, and add or remove change
 * listeners per key.
 */
package com.dianping.configservice;

import org.json.JSONObject;

public abstract interface ConfigService
{
  public abstract void addListener(String key, ConfigChangeListener listener);

  public abstract JSONObject getConfig();

  public abstract void refresh();

  public abstract void removeListener(String key, ConfigChangeListener listener);
}
