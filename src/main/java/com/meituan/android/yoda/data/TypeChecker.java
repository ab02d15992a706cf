/*
 * Parses a group string such as "1,4|71" into lists of check ids, one list per group, and keeps a
 * second list holding only the groups whose every id VerifyTypes supports. Queries then find a
 * check's group, tell whether a check is blocked, and fetch groups by position. loadTypeNames
 * separately fills id-to-description records from JSON, and describeTypes needs those records
 * before it runs. Instances come only from create.
 */
package com.meituan.android.yoda.data;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证类型组组织类
 * 注意：此类不会对参数进行任何校验，如果需要，自行在调用此类前进行
 */
public final class TypeChecker {

    static {
        PaladinResources.register("2f8d4a9e526c8fdb88f9e7074a671c17");
    }

    private List<TypeName> typeNames;
    private static final String TAG = TypeChecker.class.getSimpleName();
    private static final Pattern PIPE_PATTERN = Pattern.compile("\\|");
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * The supported list holds the same group list objects as this one, not copies.
     */
    private ArrayList<ArrayList<Integer>> originTypeList = new ArrayList<>(8); // 原始验证类型组
    private ArrayList<ArrayList<Integer>> supportTypeList;// 容器类，支持的验证类型组

    private TypeChecker(String originTypeStr) {
        // 初始化时对原始验证类型组进行解析
        parseGroups(originTypeStr, originTypeList);

        // 初始化时对验证组支持列表进行赋值
        supportTypeList = new ArrayList<>(8);
        // Must run after parseGroups, since it only reads originTypeList.
        collectSupported(supportTypeList, originTypeList);
    }

    /**
     * Scanning continues after a match, so the last group holding the type wins: for "4|4,71",
     * type 4 gives 1. Returns -1 when no group has the type.
     */
    public int indexOfTypeGroup(int type) {
        int index = -1;
        for (int i = 0; i < originTypeList.size(); i++) {
            if (originTypeList.get(i).indexOf(type) != -1) {
                index = i;
            }
        }
        return index;
    }

    /**
     * @param type 验证类型
     * @return 产品层面是否对此类型作出屏蔽
     */
    public boolean isTypeBlocked(int type) {
        // True only for a type listed in some group but in no fully supported group. For example,
        // with groups "4,999" and 999 unsupported, type 4 is blocked.
        return containsType(originTypeList, type) && !containsType(supportTypeList, type);
    }

    /**
     * 检查验证类型是否存在于某个容器内
     *
     * @param container 检查目标容器
     * @param type      验证类型
     * @return 是否存在
     */
    private boolean containsType(ArrayList<ArrayList<Integer>> container, int type) {
        for (ArrayList<Integer> list : container) {
            for (Integer item : list) {
                // item is unboxed, so values are compared, not object identity.
                if (item == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadTypeNames(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> jsonKeys = jsonObject.keys();
            while (jsonKeys.hasNext()) {
                String key = jsonKeys.next();
                // Each value is re-parsed from its string form, so either a nested object or a
                // JSON string holding one works. Any other value throws JSONException and ends the
                // load.
                jsonObject.put(key, new JSONObject(jsonObject.get(key).toString()));
            }
            List<TypeName> temp = new ArrayList<>();
            Iterator<String> tmpKeys = jsonObject.keys();
            while (tmpKeys.hasNext()) {
                String key = tmpKeys.next();
                TypeName typeName = new TypeName();
                typeName.typeId = Integer.parseInt(key);
                typeName.description = jsonObject.getJSONObject(key).getString("desc");
                typeName.name = jsonObject.getJSONObject(key).getString("name");
                typeName.supported = VerifyTypes.isVerifyTypeSupported(typeName.typeId);
                temp.add(typeName);
                // Set inside the loop to the same list object, so if a later entry throws,
                // typeNames keeps the entries read so far. An empty JSON object leaves the
                // previous value. A non-numeric key throws NumberFormatException, which the catch
                // below does not handle.
                typeNames = temp;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins descriptions with '+': [4, 71] gives the description of 4, then '+', then that of 71.
     * An unknown id adds an empty part, and an empty list gives "". typeNames must already be
     * loaded.
     */
    public String describeTypes(List<Integer> type) {
        StringBuilder typeName = new StringBuilder();

        for (int i = 0; i < type.size(); i++) {
            if (i == 0) {
                typeName.append(getTypeName(type.get(i)));
            } else {
                typeName.append('+');
                typeName.append(getTypeName(type.get(i)));
            }
        }

        return typeName.toString();
    }

    private String getTypeName(int type) {
        for (TypeName typeName : typeNames) {
            if (typeName.typeId == type) {
                return typeName.description;
            }
        }
        return "";
    }

    public static TypeChecker create(String originTypeStr) {
        return new TypeChecker(originTypeStr);
    }

    public int getOriginGroupCount() {
        return originTypeList.size();
    }

    public int getSupportGroupCount() {
        return supportTypeList.size();
    }

    public int indexOfGroup(ArrayList<Integer> group) {
        // ArrayList.indexOf compares by content, so an equal list that is a different object still
        // matches, and the first match is returned.
        return originTypeList.indexOf(group);
    }

    public ArrayList<Integer> getOriginGroup(int position) {
        // Only the upper bound is checked: an index past the end gives null.
        return position > (getOriginGroupCount() - 1) ? null : originTypeList.get(position);
    }

    /** The checks of the group at a list index (the group the user picked from the list). */
    public ArrayList<Integer> getTypeList(int listIndex) {
        return getOriginGroup(listIndex);
    }

    /** A check this app can't show itself: it runs in the web page, found by its group's list index. */
    public boolean isListType(int type) {
        return !VerifyTypes.isVerifyTypeSupported(type) && indexOfTypeGroup(type) != -1;
    }

    public int getListIndex(int type) {
        return indexOfTypeGroup(type);
    }

    public ArrayList<Integer> getSupportGroup(int position) {
        return position > (getSupportGroupCount() - 1) ? null : supportTypeList.get(position);
    }

    /**
     * 收集所有验证类型均受支持的验证组
     */
    private void collectSupported(List<ArrayList<Integer>> result, List<ArrayList<Integer>> origins) {
        if (result == null || origins == null) {
            return;
        }
        // A group is added only when the loop reaches its last index with every id supported. The
        // break stops at the first unsupported id, and an empty group is never added. For example,
        // [[4,71],[4,999]] keeps only [4,71].
        for (ArrayList<Integer> groupTypes : origins) {
            for (int i = 0; i < groupTypes.size(); i++) {
                if (VerifyTypes.isVerifyTypeSupported(groupTypes.get(i))) {
                    if (i == groupTypes.size() - 1) {
                        result.add(groupTypes);
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 将验证类型组解析出来
     * 约定字符串中|(管道符)区分不同组，,(逗号)区分同组不同验证类型
     * 数组必须已经分配内存，不会有其他动作
     *
     * @param originType 原始验证类型组字符串
     * @param result     目标收集容器
     */
    private void parseGroups(String originType, ArrayList<ArrayList<Integer>> result) {
        if (TextUtils.isEmpty(originType)) {
            return;
        }
        // Empty segments are skipped, so "1||4" gives two groups. The whole string is trimmed
        // here, but each part is trimmed only later, in parseTypes.
        String[] groups = PIPE_PATTERN.split(originType.trim());

        for (String group : groups) {
            if (!TextUtils.isEmpty(group)) {
                ArrayList<Integer> temp = new ArrayList<>(4);
                parseTypes(group, temp);
                result.add(temp);
            }
        }
    }

    /**
     * 将单个验证类型组字符串解析为验证类型数组
     *
     * @param originGroup 单个验证类型组字符串
     * @param target      验证类型收集容器
     */
    private void parseTypes(String originGroup, ArrayList<Integer> target) {
        String[] stringTypes = COMMA_PATTERN.split(originGroup.trim());

        for (String stringType : stringTypes) {
            // Parts after the comma split are not trimmed, so "1, 4" hands " 4" to
            // DisplayUtils.parseInt as it is.
            target.add(DisplayUtils.parseInt(stringType));
        }
    }

    @Override
    public String toString() {
        return "TypeChecker{" +
                "originTypeList=" + originTypeList +
                ", supportTypeList=" + supportTypeList +
                '}' + super.toString();
    }

    /**
     * Filled by loadTypeNames, which takes supported from VerifyTypes at load time.
     */
    public static class TypeName {
        public int typeId;
        public String description;
        public String name;
        public boolean supported;
    }
}
