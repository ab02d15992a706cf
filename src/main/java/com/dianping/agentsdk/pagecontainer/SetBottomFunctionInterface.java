package com.dianping.agentsdk.pagecontainer;

/** A page container that can keep a cell's view at the bottom of the page. */
public interface SetBottomFunctionInterface {
}
