package com.dianping.jscore;

/**
 * Stand-in for the maker's JS engine SDK (jscore): a Java function a script calls by the name
 * JSExecutor.addJavaScriptInterface gives it; its arguments and result are Values.
 */
public abstract class JavaScriptInterface {
    public abstract Value exec(Value[] args);
}
