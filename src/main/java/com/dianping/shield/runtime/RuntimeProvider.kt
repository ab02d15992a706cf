package com.dianping.shield.runtime

/**
 * The host's services for Shield pages, kept in ShieldEnvironment.
 */
interface RuntimeProvider

/**
 * The provider in place until a host sets its own.
 */
open class DefaultRuntimeProvider : RuntimeProvider
