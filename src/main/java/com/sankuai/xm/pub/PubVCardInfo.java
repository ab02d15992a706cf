/*
 * Plain holder for a contact card: type codes, name, account and uid.
 */
package com.sankuai.xm.pub;

public class PubVCardInfo {
    public short type;
    public short subtype;
    public String name;
    public String account;
    public long uid;
}
