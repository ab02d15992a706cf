/*
 * Router page kinds, each pairing a numeric id with a public name string used to tell them apart.
 */
package com.meituan.doraemon.router;

//Enum for Router Page Type
public enum RouterPageType {
    NATIVE(0, "native-path"),
    WEB(1, "web"),
    MINIAPP(2, "doraemon");

    int id;
    public String name;

    RouterPageType(int id,String name) {
        this.id = id;
        this.name = name;
    }
}
