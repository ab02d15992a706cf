package com.sankuai.xm.im;

/**
 * A voice mail recording of the IM SDK: it started (its file), failed, or ended (its length in
 * ms, its size and file); the same listener as the public-account SDK's.
 */
public interface IRecordListener extends com.sankuai.xm.pub.IRecordListener {
}
