/*
 * Supplies the cx value to callers through one getter.
 */
package com.dianping.parrot.parrotlib.callback;

public interface ICXHelper {
    String getCx();
}
