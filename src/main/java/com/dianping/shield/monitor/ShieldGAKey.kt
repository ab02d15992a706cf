/*
 * Pairs a ShieldGAType with a business string in an immutable holder.
 */
package com.dianping.shield.monitor

class ShieldGAKey(val type: ShieldGAType, val business: String)
