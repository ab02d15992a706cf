package com.meituan.passport.pojo;

/**
 * A passport answer whose payload sits under "data" (a verification's code info, a page's data).
 */
public class BaseResult<T> {
    public T data;
}
