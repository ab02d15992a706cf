/*
 * Common empty superclass of the extension wrappers; it declares no members.
 */
package com.sankuai.xm.extendwrapper;

public abstract class WrapperBase {
}
