package com.dianping.shield.monitor

/**
 * Receives the page records of Shield pages; ShieldEnvironment keeps the one in use.
 */
interface ShieldMonitor

/**
 * The monitor in place until a host sets its own.
 */
class DefaultShieldMonitor : ShieldMonitor
