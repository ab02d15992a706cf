/*
 * Reads the photo picker's look and limits from a launching Intent into package-visible fields.
 * Each value is looked up first as a query parameter of the Intent's data URI, then as an Intent
 * extra, and then falls back to a default, so URL parameters take precedence over extras. A null
 * Intent leaves every field at its Java default, with isRotate left null.
 */
package com.dianping.photo.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class PhotoSelectStyle {

    //编辑颜色
    int editButtonTextColor;
    //完成按钮颜色
    int submitButtonBackground;
    //图片预览选项资源
    int selectImgStyle;
    //图片背景色和背景图片
    int backgroundResource;
    //返回键样式
    int backButton;
    //标题颜色
    int titleTextColor;
    //下拉图标
    int arrowDownResource;
    //上拉图标
    int arrowUpResource;
    //选择图片数
    int SelectNum;
    //可选择的图片数
    int MaxNum;
    //是否出现旋转编辑选项
    Boolean isRotate;
    //embed类型，1是拍照，0是选图
    int cameraType;
    //拍照设置
    Bundle cameraConfig;
    //checkbox 图片
    int checkBoxStyle;

    static {
        b.a("eb3c7ac5a4b04ee81d5f0315b258b4e0");
    }

    /**
     * A number that fails to parse (for example ?MaxNum=abc) or a non-hierarchical URI throws,
     * which is caught and logged before falling back to the extra. An empty or absent query value
     * also falls through to the extra.
     */
    public int getIntParam(Intent intent, String key, int def){
        try{
            Uri uri = intent.getData();
            if (uri != null){
                String v = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(v)){
                    return Integer.parseInt(v);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return intent.getIntExtra(key, def);
    }
    /**
     * Boolean.parseBoolean never throws, so any non-empty query value other than a
     * case-insensitive "true" yields false without consulting the extra.
     */
    public boolean getBooleanParam(Intent intent, String key, boolean def){
        try{
            Uri uri = intent.getData();
            if (uri != null){
                String v = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(v)){
                    return Boolean.parseBoolean(v);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return intent.getBooleanExtra(key, def);
    }
    public PhotoSelectStyle(Intent intent){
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
            MaxNum = getIntParam(intent, "MaxNum", 0);
            SelectNum = getIntParam(intent, "SelectNum", 0);
            isRotate = getBooleanParam(intent, "isRotate", false);
            // The key read here is "type". Only the value 1 loads the "camera" Bundle; any other
            // value leaves cameraConfig null.
            cameraType = getIntParam(intent, "type", 0);
            if (cameraType == 1){
                cameraConfig = intent.getBundleExtra("camera");
            }
        }
    }
}
