package com.dianping.parrot.kit.commons.function;

import com.dianping.parrot.kit.commons.interfaces.IFunction;

/**
 * A function panel item with its name; shown unless hidden; type, remote icon, script name, order
 * and chat ids as the server list sets them; no resources to load unless a subclass says otherwise.
 */
public abstract class AFunction implements IFunction {
    private String name;
    private boolean show = true;
    protected int type;
    private String remoteIcon;
    private String jsVcName;
    private String shopId;
    private String userId;
    private int order;

    protected AFunction(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRemoteIcon() {
        return remoteIcon;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public void loadResource() {
    }

    @Override
    public IFunction generate() {
        return this;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setRemoterIcon(String icon) {
        this.remoteIcon = icon;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setJsVcName(String jsVcName) {
        this.jsVcName = jsVcName;
    }

    @Override
    public String getJsVCName() {
        return jsVcName;
    }

    @Override
    public void setInfo(String shopId, String userId) {
        this.shopId = shopId;
        this.userId = userId;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean isShowPop() {
        return false;
    }

    @Override
    public boolean isAlwaysShow() {
        return false;
    }

    @Override
    public boolean isShowNew() {
        return false;
    }
}
