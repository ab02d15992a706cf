/*
 * A plain pair of a user id and nickname.
 */
package com.sankuai.xm.uinfo;

public class StarItem {
    public long uid; //uid
    public String nick; //昵称
}
