/*
 * Declares an empty singleton object with no members or state.
 */
package com.dianping.agentsdk.framework

object FrameworkHolder
