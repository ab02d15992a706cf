/*
 * Serializable base type that marks a value as a content row for the paged list adapter.
 */
package com.dianping.chat.entity;

import java.io.Serializable;

public abstract class PullToRefreshListBaseEntity implements Serializable {

}
