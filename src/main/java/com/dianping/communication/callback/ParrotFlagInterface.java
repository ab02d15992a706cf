package com.dianping.communication.callback;

/**
 *
 * 仅作标记, 没有额外的 api
 *
 */
public interface ParrotFlagInterface {

}
