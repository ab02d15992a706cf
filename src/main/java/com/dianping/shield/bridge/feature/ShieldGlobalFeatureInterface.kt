/*
 * Adds no members; it joins seven feature interfaces, so one object must implement them all.
 */
package com.dianping.shield.bridge.feature

interface ShieldGlobalFeatureInterface : AgentFinderInterface, CellManagerCommonFunctionInterface, ExposeControlActionInterface,
        PageAgentsPersistenceCtrlInterface, PageArgumentsInterface,
        PageContainerCommonFunctionInterface, PageDividerControlInterface
