package com.dianping.titans.js;

import com.dianping.titansmodel.TTResult;

/**
 * The answer to an event the app dispatches or a script it runs in the page.
 */
public class JsResult extends TTResult {
}
