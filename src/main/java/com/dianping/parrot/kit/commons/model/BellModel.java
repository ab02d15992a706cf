/*
 * Bundles one message kind's send and receive layout ids, its view holder class and its function
 * items. build turns annotation-derived ViewHolderModel and FunctionItemModel data into an
 * instance by loading classes by name, and parse creates each function item through its public
 * no-arg constructor.
 */
package com.dianping.parrot.kit.commons.model;

import android.util.Log;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种消息对应的发送/接收布局、ViewHolder与功能项
 */
public class   BellModel {
    static {
        b.a("44bcabfde377ed580dee0752991ed4e7");
    }

    static final String TAG = BellModel.class.getSimpleName();
    int sendLayout;
    int receiveLayout;
    Class viewHolder;
    /**
     * Both constructors replace this initial list; the list constructor stores the caller's list
     * itself, which may be null.
     */
    List<IFunction> functionItems = new ArrayList<>();

    /**
     * Wraps the single item in a new one-element list; a null item is stored as a null element.
     */
    public BellModel(int sendLayout, int receiveLayout, Class viewHolder, IFunction functionItems) {
        this.sendLayout = sendLayout;
        this.receiveLayout = receiveLayout;
        this.viewHolder = viewHolder;
        this.functionItems = new ArrayList<>();
        this.functionItems.add(functionItems);
    }

    public BellModel(int sendLayout, int receiveLayout, Class viewHolder, List<IFunction> functionItems) {
        this.sendLayout = sendLayout;
        this.receiveLayout = receiveLayout;
        this.viewHolder = viewHolder;
        this.functionItems = functionItems;
    }

    /**
     * Returns null only when the view holder class cannot be loaded. Failures among the function
     * items do not cause null, because parse catches them and returns a shorter list.
     */
    public static BellModel build(ViewHolderModel viewHolderModel, List<FunctionItemModel> functionItemModels) {
        try {
            return new BellModel(viewHolderModel.getSendLayoutId(),
                    viewHolderModel.getReceiveLayoutId(), Class.forName(viewHolderModel.getViewHolderClass()),
                    parse(functionItemModels));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The first failure ends the loop, and items built before it are kept: if the second of three
     * classes cannot be created, the result holds only the first. A null input list throws inside
     * the try and gives an empty list.
     */
    public static List<IFunction> parse(List<FunctionItemModel> functionItemModels) {
        List<IFunction> functions = new ArrayList<>();
        try {
            for (FunctionItemModel i : functionItemModels) {
                functions.add((IFunction) Class.forName(i.getFunctionItem()).getConstructor().newInstance());
            }
        } catch (Exception e) {
            Log.e(TAG, "FunctionItemModel parse to IFunction Error");
        }
        return functions;
    }

    public int getSendLayout() {
        return sendLayout;
    }

    public int getReceiveLayout() {
        return receiveLayout;
    }

    public Class getViewHolder() {
        return viewHolder;
    }

    public List<IFunction> getFunctionItems() {
        return functionItems;
    }
}
