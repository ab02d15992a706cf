package com.dianping.agentsdk.pagecontainer;

/**
 * What a cell tells about a view that it keeps on top of the page (a set-top view).
 */
public class ViewExtraInfo2 {
}
