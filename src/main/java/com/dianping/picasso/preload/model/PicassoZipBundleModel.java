/*
 * Describes one downloadable zip bundle from the update response and is the type the storage
 * manager writes to disk with Java serialization. Equality and hashing use the project name,
 * version and scenes list, which lets stored lists find an existing entry with contains and
 * remove.
 */
package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 模板实体类
 */
@Keep
public class PicassoZipBundleModel implements Serializable {
    public String scene; // 场景
    public String version; // 版本
    public String url; // 下载地址
    public String md5; // 文件md5
    public String projectName; // 项目名称
    public String bundleSize; // 文件大小
    public List<String> scenes; // 场景列表

    static {
        b.a("8bb30141b0958653f189470567d4c000");
    }

    /**
     * 重写hashcode
     */
    @Override
    public int hashCode() {
        // Combines projectName, version and scenes with the usual multiplier of 31, counting null
        // as 0; the list is sorted in place first so the same scenes in any order hash the same.
        int result = projectName != null ? projectName.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);

        if (scenes != null) {
            Collections.sort(scenes);
        }
        result = 31 * result + (scenes != null ? scenes.hashCode() : 0);
        return result;
    }

    /**
     * 重写 equals 方法
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PicassoZipBundleModel))
            return false;
        final PicassoZipBundleModel other = (PicassoZipBundleModel) obj;
        // Different project names, with null matching only null, always mean not equal.
        if (projectName != null ? !projectName.equals(other.projectName) : other.projectName != null){
            return false;
        }
        // When both scene lists hold the same elements, the objects are equal whatever their
        // versions; otherwise the version decides. Example: project A version 1 with [x, y] equals
        // project A version 2 with [y, x].
        if (isSameList(scenes, other.scenes)){
            return true;
        }
        return version != null ? version.equals(other.version) : other.version == null;
    }

    @Override
    public String toString() {
        // Formats as project_version_scene, for example home_1.0_index; a null field prints as
        // null.
        return projectName + "_" + version + "_" + scene;
    }

    /**
     * 判断两个集合是否完全相同
     */
    private boolean isSameList(List<String> list1, List<String> list2) {
        // Null on either side counts as different; the check is size plus containment, so order is
        // ignored and repeats are not counted, e.g. [a, a, b] matches [a, b, b].
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()){
            return false;
        }
        for (String s : list1) {
            if (!list2.contains(s)) {
                return false;
            }
        }
        return true;
    }
}
