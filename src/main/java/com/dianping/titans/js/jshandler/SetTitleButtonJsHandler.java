package com.dianping.titans.js.jshandler;

/**
 * A handler that sets one of the title bar's buttons; setTitleButton puts the button the page asked
 * for on the host's current bar (again, after the host swaps its bar).
 */
public abstract class SetTitleButtonJsHandler extends BaseJsHandler {

    public abstract void setTitleButton();
}
