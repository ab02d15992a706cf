package com.dianping.video.model;

/**
 * One filter a frame is drawn with, as the edit screen hands the per-frame filter lists to the
 * video processor.
 */
public class RenderFilterInfo {
}
