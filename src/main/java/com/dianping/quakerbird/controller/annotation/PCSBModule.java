package com.dianping.quakerbird.controller.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 注册模块
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PCSBModule {
    // 模块名，默认为类名
    String name() default "";

    // 是否用stringify的方式传参。
    boolean stringify() default false;
}
