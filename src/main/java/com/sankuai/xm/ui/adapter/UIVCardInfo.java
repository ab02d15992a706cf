package com.sankuai.xm.ui.adapter;

/**
 * Body of a contact card message, filled by createVCardUIMessage.
 */
public class UIVCardInfo {

    public long uid;
    public String name;
    public String account;
    public short type;
    public short subtype;

}
