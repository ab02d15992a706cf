/*
 * Plain holder for a contact card: kinds, name, account, uid.
 */
package com.sankuai.xm.im;

public class IMVCardInfo {
    public short type;
    public short subtype;
    public String name;
    public String account;
    public long uid;
}
