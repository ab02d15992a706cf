package com.dianping.agentsdk.pagecontainer;

/**
 * The statistics record of a view whose exposure the page tracks.
 */
public class ViewTrackInfo {
}
