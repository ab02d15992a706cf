package com.dianping.shield;

/**
 * A business's table of agents: loading it (through the service loader) registers its agents with
 * AgentsRegisterMapping under their keys.
 */
public interface ShieldMappingInterface {
}
