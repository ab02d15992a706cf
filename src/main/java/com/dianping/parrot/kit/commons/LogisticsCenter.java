/*
 * Builds BellModel records from generated classes found by ClassUtils. init walks the returned
 * class names, creates each one ending in _ViewHolder or _Function through its public no-argument
 * constructor and hands it the shared static list to load its models into, then putBellModel pairs
 * view holder models with function item models by extraName, ignoring case. Results accumulate in
 * extraBellModels, which getExtraBellModels returns directly.
 */
package com.dianping.parrot.kit.commons;

import android.util.Log;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.commons.model.BellModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.dianping.parrot.kit.template.IViewHolder;
import com.dianping.parrot.kit.utils.ClassUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LogisticsCenter {

    static {
        b.a("db8fe74ae876e44338b0447bd2534e4e");
    }

    public static final String BELL_ROOT_PACKAGE = "com.dianping.parrot.kit.generate";
    static final String TAG = LogisticsCenter.class.getSimpleName();

    private static List<ViewHolderModel> viewHolderModels = new ArrayList<>();
    private static List<FunctionItemModel> functionItemModels = new ArrayList<>();

    private static List<BellModel> extraBellModels = new ArrayList<>();

    /**
     * Synchronized so concurrent calls do not interleave; the lists are not cleared here, so each
     * call appends to what earlier calls left. Any exception, such as a missing class or a failed
     * cast, stops the scan and skips putBellModel, leaving only a log line.
     */
    public static synchronized void init() {
        try {
            Set<String> classNames = ClassUtils.getFileNameByPackageName();

            for (String className : classNames) {
                if (className.endsWith("_ViewHolder")) {
                    IViewHolder iViewHolder = (IViewHolder) (Class.forName(className).getConstructor().newInstance());
                    iViewHolder.loadViewHolder(viewHolderModels);
                } else if (className.endsWith("_Function")) {
                    IFunctionItem iFunctionItem = (IFunctionItem) (Class.forName(className).getConstructor().newInstance());
                    iFunctionItem.loadFunction(functionItemModels);
                }
            }
            putBellModel();
        } catch (Exception e) {
            Log.e(TAG, "has exception when load view hold and function items");
        }
    }

    private static void putBellModel() {
        // Runs only when both lists are non-empty; with no view holder models, function-only items
        // are not added either.
        if (viewHolderModels.size() > 0 && functionItemModels.size() > 0) {
            for (ViewHolderModel viewHolderModel : viewHolderModels) {
                for (FunctionItemModel functionItemModel : functionItemModels) {

                    // A new list per pair holds the function item only if the extraNames match and
                    // is otherwise empty; so 2 view holders and 3 function items give 6 build
                    // calls, each result added unless build returns null.
                    List<FunctionItemModel> functionItemModelList = new ArrayList<>();
                    if (viewHolderModel.extraName.equalsIgnoreCase(functionItemModel.getExtraName())) {
                        functionItemModelList.add(functionItemModel);
                    }
                    BellModel extraBellModel = BellModel.build(viewHolderModel, functionItemModelList);
                    if (extraBellModel != null) {
                        extraBellModels.add(extraBellModel);
                    }
                }
            }

            // 将没有ViewHolder只有附件栏的items单独提取出来
            for (FunctionItemModel functionItemModel : functionItemModels) {
                if (!hasItem(viewHolderModels, functionItemModel)) {
                    List<FunctionItemModel> functionItemModelList = new ArrayList<>();
                    functionItemModelList.add(functionItemModel);
                    // Function items with no view holder of the same name get -1 for both ints and
                    // null for the third argument.
                    BellModel extraBellModel = new BellModel(-1, -1, null, BellModel.parse(functionItemModelList));
                    extraBellModels.add(extraBellModel);
                }
            }

        }
    }

    /**
     * 判断functionItem是否有同名的viewHolder
     */
    public static boolean hasItem(List<ViewHolderModel> viewHolderModels, FunctionItemModel functionItemModel) {
        // False for a null or empty list or a null item; otherwise true on the first
        // case-insensitive extraName match.
        if (viewHolderModels == null || viewHolderModels.size() <= 0 || functionItemModel == null) {
            return false;
        }
        for (ViewHolderModel viewHolderModel : viewHolderModels) {
            if (viewHolderModel.extraName.equalsIgnoreCase(functionItemModel.extraName)) {
                return true;
            }
        }
        return false;
    }


    public static List<BellModel> getExtraBellModels() {
        return extraBellModels;
    }
}
