/*
 * Builds a tree of nodes from a React Native map description (the DSL), reading tags, module name,
 * event id and props, then recursing into the "children" array. fromDSL and generateDomList call
 * each other to build the tree one level at a time, linking each child to its parent. When a data
 * map is given, handleDSL fills $$...$$ placeholders in props with values from that map by
 * rewriting the props as JSON text. clone copies the tree with new child lists, and equals
 * compares nodes by tag, module name and props.
 */
package com.meituan.android.mrn.component.list.node;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.meituan.android.mrn.component.list.common.DataUtil;
import com.meituan.android.mrn.component.list.common.MListViewHelper;
import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomNode implements Serializable, Cloneable {
    static {
        PaladinResources.register("fe6fbcf1538b944985c7a125003a7d46");
    }

    /**
     * 绑定的event id
     */
    protected static final String EVENT_ID = "tagId";

    protected static final String CHILDREN = "children";
    protected static final String REACT_TAG = "reactTag";
    protected static final String PROPS = "props";
    protected static final String MODULE_NAME = "className";
    /**
     * -1 means the DSL gave no tag; fromDSL replaces it with a generated one, so built nodes never
     * keep -1.
     */
    protected int mReactTag = -1;
    protected String mModuleName = "";
    protected static final String ROOT_TAG = "rootTag";
    protected int mRootTag = -1;

    protected static final String PARENT_TAG = "parentTag";
    protected int mParentTag = -1;

    /**
     * Set only by generateDomList; roots and clones keep null here.
     */
    protected DomNode mParentNode = null;

    protected ArrayList<DomNode> mChildren = new ArrayList<>();

    protected ReadableMap mProps = null;

    protected int mEventId = -1;


    /**
     * 匹配 $$...$$ 形式的数据占位符
     */
    protected static Pattern sPattern = Pattern.compile("\\$\\$.*?\\$\\$");

    protected static Gson sGson = new Gson();

    /**
     * 创建一个对象
     *
     * @param domNode 对象
     * @param map 对象参数
     * @param clazz 对象对应Class
     * @param <T> 泛型
     * @return 返回T的实例
     */
    public static <T extends DomNode> T fromDSL(ReadableMap domNode, HashMap<String, Object> map, Class<T> clazz) {
        // A null description gives a null node, and generateDomList drops such entries.
        if (domNode == null) {
            return null;
        }
        T node = null;
        try {
            // Reflection needs a public no-argument constructor in clazz; if it fails, the error
            // is printed and null is returned.
            node = clazz.newInstance();
            node.mReactTag = DataUtil.getIntFromMap(domNode, REACT_TAG, -1);

            //如果原始dsl没有id，生成一个。
            if (node.mReactTag == -1) {
                node.mReactTag = MListViewHelper.getNextTagId();
            }
            node.mRootTag = DataUtil.getIntFromMap(domNode, ROOT_TAG, -1);
            node.mParentTag = DataUtil.getIntFromMap(domNode, PARENT_TAG, -1);
            node.mEventId = DataUtil.getIntFromMap(domNode, EVENT_ID, -1);
            node.mModuleName = DataUtil.getStringFromMap(domNode, MODULE_NAME, "");

            ReadableMap props = DataUtil.getMapFromMap(domNode, PROPS, null);
            //只有在有数据绑定的情况下进行dsl数据处理。
            if (props != null && map != null) {
                // A cheap text check that avoids the JSON round trip when props hold no
                // placeholder.
                if (props.toString().contains("$$")) {
                    node.mProps = handleDSL(props, map);
                } else {
                    node.mProps = props;
                }
            } else {
                node.mProps = props;
            }

            ReadableArray children = DataUtil.getArrayFromMap(domNode, CHILDREN, null);
            // The new node is passed down as parent, so each child's parent tag is overwritten
            // with this node's tag.
            node.mChildren = generateDomList(children, map, node);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return node;
    }

    protected static ReadableMap handleDSL(ReadableMap prop, HashMap<String, Object> map) {
        // Props become JSON text through Gson, placeholders are substituted as text, and
        // Gson parses the result back.
        HashMap<String, Object> objectHashMap = prop.toHashMap();
        String jsonStr = sGson.toJson(objectHashMap);
        Matcher matcher = sPattern.matcher(jsonStr);
        // The matcher scans the original text even though jsonStr is reassigned below; because
        // each replace swaps every copy of a placeholder, a repeated placeholder is filled on its
        // first match and later matches find nothing left to replace.
        while (matcher.find()) {
            /**
             * 匹配 $$data.price$$ 或者$$price$$
             */
            String key = matcher.group();
            // Worked keys: "$$data.price$$" and "$$price$$" both become "price", "$$title.name$$"
            // becomes "name", and "$$title$$" becomes "title".
            if (key.endsWith("$$")) {
                if (key.startsWith("$$data.")) {
                    //去掉data.
                    key = key.replace("$$data.", "");
                } else if (key.startsWith("$$title.")) {
                    //去掉title.
                    key = key.replace("$$title.", "");
                } else if (key.equals("$$title$$")) {
                    key = "title";
                }
                //去掉$$
                key = key.replace("$$", "");
            }
            // A key absent from the map is inserted as null. A placeholder that is a whole value
            // takes the JSON form of the data; inside a longer string it is inserted as escaped text.
            Object dataContent = map.get(key);
            // With price mapped to 12, "\"$$price$$\"" becomes the number 12, while "Only
            // $$price$$ left" becomes "Only 12 left" because the quoted form "\"12\"" is stripped
            // of its outer quotes.
            jsonStr = jsonStr.replace("\"" + matcher.group() + "\"", sGson.toJson(dataContent));
            String content = sGson.toJson(String.valueOf(dataContent));
            jsonStr = jsonStr.replace(matcher.group(), content.substring(1, content.length() - 1));
        }
        // Gson parses the text back into plain maps and lists, reading untyped numbers as Double,
        // before the result is wrapped as a native map.
        return Arguments.makeNativeMap((HashMap) sGson.fromJson(jsonStr, objectHashMap.getClass()));
    }

    /**
     * Children are always built as base DomNode whatever class the parent is. parentNode must be
     * non-null whenever the array has entries, since its tag is read for each child.
     */
    public static ArrayList<DomNode> generateDomList(ReadableArray readableArray, HashMap<String, Object> map, DomNode parentNode) {
        ArrayList<DomNode> array = new ArrayList<>();
        if (readableArray == null) {
            return array;
        }
        for (int i = 0; i < readableArray.size(); i++) {
            DomNode node = fromDSL(readableArray.getMap(i), map, DomNode.class);
            if (node != null) {
                node.mParentNode = parentNode;
                node.mParentTag = parentNode.getReactTag();
                array.add(node);
            }
        }
        return array;
    }

    public int getReactTag() {
        return mReactTag;
    }

    public int getParentTag() {
        return mParentTag;
    }

    public void setParentTag(int mParentTag) {
        this.mParentTag = mParentTag;
    }

    public ArrayList<DomNode> getChildren() {
        return mChildren;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public int getRootTag() {
        return mRootTag;
    }

    public ReadableMap getProps() {
        return mProps;
    }

    public void setProps(ReadableMap props) {
        this.mProps = props;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    @Override
    public DomNode clone() {
        // The copy is always a base DomNode. Children are cloned recursively into new lists, but
        // props are shared with the original, not copied.
        DomNode node = new DomNode();
        node.mReactTag = mReactTag;
        node.mModuleName = mModuleName;
        node.mRootTag = mRootTag;
        node.mParentTag = mParentTag;
        node.mProps = mProps;
        ArrayList<DomNode> list = new ArrayList<>();
        for (DomNode child : this.getChildren()) {
            list.add(child.clone());
        }
        node.mChildren = list;
        return node;
    }

    @Override
    public String toString() {
        // Emits JSON-like text that nests the children's own toString output.
        return "{\"mReactTag\":" + mReactTag + ", \"mModuleName\":\"" + mModuleName + "\", \"mRootTag\":" + mRootTag + ", \"mParentTag\":" + mParentTag + ", \"mProps\":" + mProps + ", \"mChildren\":" + mChildren + '}';
    }

    public String getNodeInfo() {
        return "DomNode{" +
                "mReactTag=" + mReactTag +
                ", mModuleName='" + mModuleName + '\'' +
                ", mProps=" + mProps +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DomNode) {
            DomNode ots = (DomNode) o;
            // Children and parent links are ignored, so two nodes with equal tag, module name and
            // props are equal even when their subtrees differ.
            return this.mReactTag == ots.mReactTag && this.mModuleName.equals(ots.mModuleName)
                    && (this.mProps == null ? ots.mProps == null : this.mProps.equals(ots.mProps));
        } else {
            return false;
        }
    }
}
