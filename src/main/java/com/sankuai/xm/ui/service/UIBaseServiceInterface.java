package com.sankuai.xm.ui.service;

/**
 * service与fragment的数据通信接口
 * 通信方向：fragment->service
 */
public interface UIBaseServiceInterface {

}
