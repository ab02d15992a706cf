package com.dianping.titans.js;

import com.dianping.titansmodel.TTResult;

/**
 * The result of a performer-run bridge call (CommonJSBPerformerJsHandler).
 */
public class JsBridgeResult extends TTResult {
}
