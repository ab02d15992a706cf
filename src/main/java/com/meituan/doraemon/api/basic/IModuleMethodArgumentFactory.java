/*
 * Creates new argument array and map instances for modules to fill.
 */
package com.meituan.doraemon.api.basic;

/**
 * 抽象出js -> native 参数到java对象的相互转换
 * 数组与Map
 */
public interface IModuleMethodArgumentFactory {
  IModuleMethodArgumentArray createMethodArgumentArrayInstance();

  IModuleMethodArgumentMap createMethodArgumentMapInstance();
}
