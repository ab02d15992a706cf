/*
 * Registers the Picasso view types with the shared dynamic mapping registry and supplies
 * environment factories keyed by module type. When the object first loads, its init blocks and
 * property initializers run in source order. Three object factories go into
 * DynamicMappingRegistry, then `factories` is created, then the Dynamic_Module and Dynamic_PAGE
 * environment factories are added to it. Each environment pairs a host creator with a
 * PicassoEnvironment2 for the same chassis. Both host creators call buildPayloadJson to build the
 * payload they pass to their wrappers.
 */
package com.dianping.picassomodule.mapping

import com.dianping.codelog.NovaCodeLog
import com.dianping.picassomodule.env.PicassoEnvironment2
import com.dianping.picassomodule.objects.PicassoInputCell
import com.dianping.picassomodule.objects.PicassoInputObject
import com.dianping.picassomodule.objects.PicassoVCInputObject
import com.dianping.picassomodule.objects.PicassoVCViewObject
import com.dianping.picassomodule.objects.PicassoViewCell
import com.dianping.picassomodule.objects.PicassoViewObject
import com.dianping.shield.dynamic.env.HostEnvironment
import com.dianping.shield.dynamic.mapping.DynamicMapping
import com.dianping.shield.dynamic.mapping.DynamicMappingRegistry
import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.objects.DynamicCellObject
import com.dianping.shield.dynamic.objects.DynamicViewObject
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.PaintingListener
import com.dianping.shield.dynamic.utils.DMConstant
import com.meituan.android.paladin.PaladinResources
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

@Suppress("DEPRECATION")
object PicassoModuleMapping: DynamicMapping {
    /**
     * Runs before `factories` is initialized, so this block must not touch that map.
     */
    init {
        PaladinResources.register("01eb1540336d40b5ee971aec664567a1")
        // The PicassoView and PicassoVCView entries return false from alwaysNew and differ only in
        // which input and view objects they create.
        DynamicMappingRegistry.viewObjectFactories.put(DMConstant.DynamicModuleViewType.PicassoView,
                object : DynamicMapping.DynamicObjectFactory {
                    override fun getCellObject(): DynamicCellObject? {
                        return PicassoInputObject()
                    }

                    override fun getViewObject(): DynamicViewObject? {
                        return PicassoViewObject()
                    }

                    override fun alwaysNew(): Boolean {
                        return false
                    }
                })
        DynamicMappingRegistry.viewObjectFactories.put(DMConstant.DynamicModuleViewType.PicassoVCView,
                object : DynamicMapping.DynamicObjectFactory {
                    override fun getCellObject(): DynamicCellObject? {
                        return PicassoVCInputObject()
                    }

                    override fun getViewObject(): DynamicViewObject? {
                        return PicassoVCViewObject()
                    }

                    override fun alwaysNew(): Boolean {
                        return false
                    }
                })

        // Unlike the two entries above, this entry creates the cell-style objects and returns true
        // from alwaysNew.
        DynamicMappingRegistry.viewObjectFactories.put(DMConstant.DynamicModuleViewType.PicassoVCImportedView,
                object : DynamicMapping.DynamicObjectFactory {
                    override fun getCellObject(): DynamicCellObject? {
                        return PicassoInputCell()
                    }

                    override fun getViewObject(): DynamicViewObject? {
                        return PicassoViewCell()
                    }

                    override fun alwaysNew(): Boolean {
                        return true
                    }
                })
    }

    /**
     * Must stay above the second init block: moving that block above this line would run it
     * against an uninitialized map and fail at class load.
     */
    private val factories = HashMap<String, DynamicMapping.EnvironmentFactory>()

    /**
     * Returns null for any type other than the two keys set below; matching is exact and
     * case-sensitive.
     */
    override fun getModuleFactory(type: String): DynamicMapping.EnvironmentFactory? {
        return factories[type]
    }

    /**
     * Adds only the non-null inputs, so all-null arguments give an empty object. For example, arg
     * {a=1}, moduleName "m" and no pageName give {"extraInfo":{"a":1},"moduleName":"m"}.
     */
    internal fun buildPayloadJson(arg : Map<String, Serializable>?, moduleName: String?, pageName: String? = null): JSONObject {
        val payload = JSONObject()
        // On any failure the keys already put stay in place, and the outer catch swallows every
        // other Throwable without logging. The caller therefore always gets a payload, though it
        // may be partial.
        try {
            try {
                if (arg != null) {
                    payload.put("extraInfo", JSONObject(arg))
                }
                if (moduleName != null) {
                    payload.put("moduleName", moduleName)
                }
                if (pageName != null) {
                    payload.put("pageName", pageName)
                }
            } catch (e: JSONException) {
                NovaCodeLog.e(PicassoModuleMapping::class.java, "PicassoModule extraInfo error: $moduleName")
            }
        } catch (e: Throwable) {
        }
        return payload
    }

    init {
        // Module hosts get PicassoDynamicCallback, which puts the module name in the payload.
        factories["Dynamic_Module"] = object : DynamicMapping.EnvironmentFactory() {
            override fun createEnvironment(chassis: DynamicChassisInterface, paintingCallback: PaintingListener<out DiffableInfo>): HostEnvironment? {
                return HostEnvironment(PicassoDynamicCallback(chassis, paintingCallback), PicassoEnvironment2(chassis))
            }

        }
        // Page hosts get PicassoHostCallback, which passes the host name as pageName instead of a
        // module name.
        factories["Dynamic_PAGE"] = object : DynamicMapping.EnvironmentFactory() {
            override fun createEnvironment(chassis: DynamicChassisInterface, paintingCallback: PaintingListener<out DiffableInfo>): HostEnvironment? {
                return HostEnvironment(PicassoHostCallback(chassis, paintingCallback), PicassoEnvironment2(chassis))
            }
        }
    }
}
