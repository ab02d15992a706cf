package com.dianping.picassomodule.mapping

import com.dianping.picassomodule.PicassoAgent
import com.dianping.picassomodule.PicassoContainerAgent
import com.dianping.picassomodule.PicassoScrollTabAgent
import com.dianping.picassomodule.PicassoTabAgent
import com.dianping.picassomodule.utils.PicassoAliasUtil
import com.dianping.shield.AgentsRegisterMapping
import com.dianping.shield.ShieldMappingInterface

/**
 * Picasso's table of agents: a page's imported Picasso module keys (each kind under its own
 * prefix, as PicassoAliasUtil reads them back) become the Picasso agent of that kind.
 */
class PicassoAgentMapping : ShieldMappingInterface {
    companion object {
        init {
            AgentsRegisterMapping.getInstance().registerAgentPrefix(PicassoAliasUtil.IMPORTED_PREFIX, PicassoAgent::class.java)
            AgentsRegisterMapping.getInstance().registerAgentPrefix(PicassoAliasUtil.IMPORTED_TAB_PREFIX, PicassoTabAgent::class.java)
            AgentsRegisterMapping.getInstance().registerAgentPrefix(PicassoAliasUtil.IMPORTED_CONTAINER_PREFIX, PicassoContainerAgent::class.java)
            AgentsRegisterMapping.getInstance().registerAgentPrefix(PicassoAliasUtil.IMPORTED_SCROLLTAB_PREFIX, PicassoScrollTabAgent::class.java)
        }
    }
}
