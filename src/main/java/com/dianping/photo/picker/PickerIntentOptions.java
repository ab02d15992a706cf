/*
 * Reads picker settings from a launching Intent into package-visible fields. Each value comes
 * first from a query parameter of the intent's data Uri, then from the intent extra with the same
 * key, and otherwise from a default of 0 or false. Keys are case-sensitive, so maxNum and
 * selectNum read "MaxNum" and "SelectNum". With a null intent every field keeps its Java default,
 * which leaves isRotate null.
 */
package com.dianping.photo.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class PickerIntentOptions {

    Bundle cameraBundle;

    //自定义提交按钮背景样式
    int submitButtonBackground;

    //自定义查看大图按钮文字颜色
    int editButtonTextColor;

    int titleTextColor;
    //自定义选图时告视图部分背景
    int selectImgStyle;
    int backButton;
    int arrowDownResource;
    int arrowUpResource;



    //控制选择图片的最大数目
    int maxNum;
    int selectNum;
    int type;
    /**
     * A boxed Boolean: null when the intent was null, otherwise always set by the constructor.
     */
    Boolean isRotate;

    int backgroundResource;

    int checkBoxStyle;

    static {
        com.meituan.android.paladin.b.a("eb3c7ac5a4b04ee81d5f0315b258b4e0");
    }

    /**
     * A non-numeric query value makes parseInt throw; the exception is printed and the extra or
     * default is used instead, e.g. ?MaxNum=abc falls back to getIntExtra. A missing or empty
     * query value falls through the same way.
     */
    public int getIntParam(Intent intent,String key,int defaultVale){

        try {
            //如果是从统一跳转协议里取
            Uri uri = intent.getData();
            if(uri!=null) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return Integer.parseInt(value);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return intent.getIntExtra(key,defaultVale);
    }

    /**
     * Boolean.parseBoolean does not throw: any non-empty query value other than a case-insensitive
     * "true" yields false and is returned without consulting the extra.
     */
    public boolean getBooleanParam(Intent intent,String key,boolean defaultVale){

        try {
            //如果是从统一跳转协议里取
            Uri uri = intent.getData();
            if(uri!=null) {
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    return Boolean.parseBoolean(value);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return intent.getBooleanExtra(key, defaultVale);
    }

    public PickerIntentOptions(Intent intent){
        if(intent != null) {
            editButtonTextColor = getIntParam(intent, "editButtonTextColor", 0);
            submitButtonBackground = getIntParam(intent, "submitButtonBackground", 0);
            selectImgStyle = getIntParam(intent, "selectImgStyle", 0);
            checkBoxStyle = getIntParam(intent, "checkBoxStyle", 0);
            backgroundResource = getIntParam(intent, "backgroundResource", 0);
            backButton = getIntParam(intent, "backButton", 0);
            titleTextColor = getIntParam(intent, "titleTextColor", 0);
            arrowDownResource = getIntParam(intent, "arrowDownResource", 0);
            arrowUpResource = getIntParam(intent, "arrowUpResource", 0);
            maxNum = getIntParam(intent,"MaxNum",0);
            selectNum = getIntParam(intent,"SelectNum",0);
            isRotate = getBooleanParam(intent,"isRotate",false);
            type  = getIntParam(intent,"type",0);
            // The camera bundle is fetched only for type 1; for any other type cameraBundle stays
            // null.
            if(type == 1){
                cameraBundle = intent.getBundleExtra("camera");
            }
        }
    }

}
