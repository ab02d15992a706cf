/*
 * Turns script calls into scroll commands on the native page: scroll to a row, a section, a
 * module, a pixel position or the top, plus a listener that reports when scrolling crosses an
 * anchor. Each public method first checks its arguments with isIllegalParameters, then runs its
 * work on the host's main thread. That work also needs the host to implement IndexedProtocol,
 * whose withIndex picks the target view controller from "vcId". The row, section and module
 * variants find the agent registered under the host's name and pass an AgentScrollerParams chain
 * to the feature's scrollToNode. Inset and position values arrive in dp and are converted to
 * pixels before use.
 */
package com.dianping.picassomodule.module;

import android.support.v7.widget.RecyclerView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.pagecontainer.RecyclerPageContainer;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.dianping.shield.components.scrolltab.ScrollTabAgent;
import com.dianping.shield.entity.AgentScrollerParams;
import com.dianping.shield.feature.ScrollPositionProvider;
import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleEvents", isExported = true)
public class PMEventsModule {

    static {
        PaladinResources.record("63fe9b1c6be2c0a3698fc5c197ecf847");
    }

    @PCSBMethod
    public void scrollToRow(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        // On bad arguments the method returns without touching the callback, so the script
        // receives neither completion nor failure.
        if (isIllegalParameters(host, jsonObject, callback)) {
            return;
        }

        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A host that is not an IndexedProtocol is dropped here, again without any
                // callback.
                if (!(host instanceof IndexedProtocol)) {
                    return;
                }
                // "vcId" falls back to -1 when absent; withIndex decides what that index means.
                IndexedProtocol indexedHost = ((IndexedProtocol) host).withIndex(jsonObject.optInt("vcId", -1));
                // Missing "row" or "section" become 0, and missing "animated" or "autoOffset"
                // become false, because of the opt defaults.
                int row = jsonObject.optInt("row");
                int section = jsonObject.optInt("section");
                boolean animated = jsonObject.optBoolean("animated");
                boolean needAutoOffset = jsonObject.optBoolean("autoOffset");
                int offset = 0;
                JSONObject insetJSON = jsonObject.optJSONObject("inset");
                // Without an "inset" object the offset stays 0; otherwise "inset.top" is taken as
                // dp and converted to pixels with the host context.
                if (insetJSON != null) {
                    //动画偏移量
                    offset = CameraLogTag.dpToPx(indexedHost.getHostContext(), insetJSON.optInt("top"));
                }
                // The agent is looked up by the host's name; when none is found the scroll is
                // skipped and the callback is never called, so a script waiting on completion
                // stays pending.
                AgentInterface agent = indexedHost.getFeature().findAgent(indexedHost.getHostName());
                if (agent != null) {
                    // The row target is addressed within its section, and the auto-offset flag,
                    // pixel offset and animation flag are chained onto the same params object.
                    indexedHost.getFeature().scrollToNode(AgentScrollerParams.toRow(agent, section, row).setNeedAutoOffset(needAutoOffset).setOffset(offset).setSmooth(animated));
                    callback.onComplete(new JSONObject());
                }
            }
        });
    }

    @PCSBMethod
    public void scrollToSection(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (isIllegalParameters(host, jsonObject, callback)) {
            return;
        }

        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(host instanceof IndexedProtocol)) {
                    return;
                }
                IndexedProtocol indexedHost = ((IndexedProtocol) host).withIndex(jsonObject.optInt("vcId", -1));
                int section = jsonObject.optInt("section");
                boolean animated = jsonObject.optBoolean("animated");
                boolean needAutoOffset = jsonObject.optBoolean("autoOffset");
                int offset = 0;
                JSONObject insetJSON = jsonObject.optJSONObject("inset");
                if (insetJSON != null) {
                    //动画偏移量
                    offset = CameraLogTag.dpToPx(indexedHost.getHostContext(), insetJSON.optInt("top"));
                }
                AgentInterface agent = indexedHost.getFeature().findAgent(indexedHost.getHostName());
                if (agent != null) {
                    // Same as scrollToRow, but it targets the start of a section, so "row" is not
                    // read.
                    indexedHost.getFeature().scrollToNode(AgentScrollerParams.toSection(agent, section).setNeedAutoOffset(needAutoOffset).setOffset(offset).setSmooth(animated));
                    callback.onComplete(new JSONObject());
                }
            }
        });
    }

    @PCSBMethod
    public void scrollToModule(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (isIllegalParameters(host, jsonObject, callback)) {
            return;
        }

        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(host instanceof IndexedProtocol)) {
                    return;
                }
                IndexedProtocol indexedHost = ((IndexedProtocol) host).withIndex(jsonObject.optInt("vcId", -1));
                boolean animated = jsonObject.optBoolean("animated");
                boolean needAutoOffset = jsonObject.optBoolean("autoOffset");
                int offset = 0;
                JSONObject insetJSON = jsonObject.optJSONObject("inset");
                if (insetJSON != null) {
                    //动画偏移量
                    offset = CameraLogTag.dpToPx(indexedHost.getHostContext(), insetJSON.optInt("top"));
                }
                AgentInterface agent = indexedHost.getFeature().findAgent(indexedHost.getHostName());
                if (agent != null) {
                    // Targets the whole agent, so neither "section" nor "row" is read.
                    indexedHost.getFeature().scrollToNode(AgentScrollerParams.toAgent(agent).setNeedAutoOffset(needAutoOffset).setOffset(offset).setSmooth(animated));
                    callback.onComplete(new JSONObject());
                }
            }
        });
    }

    @PCSBMethod
    public void setAnchor(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (isIllegalParameters(host, jsonObject, callback)) {
            return;
        }

        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(host instanceof IndexedProtocol)) {
                    return;
                }
                IndexedProtocol indexedHost = ((IndexedProtocol) host).withIndex(jsonObject.optInt("vcId", -1));
                // The anchor threshold is the "position" argument in dp, converted once to pixels
                // when the listener is installed.
                final int position = CameraLogTag.dpToPx(indexedHost.getHostContext(), jsonObject.optInt("position"));
                final PageContainerInterface<?> pageContainer = indexedHost.getPageContainer();
                // Only a RecyclerPageContainer gets a listener; with any other container setAnchor
                // does nothing and never answers. Each call adds a separate listener with its own
                // state.
                if (pageContainer instanceof RecyclerPageContainer) {
                    /**
                     * 实现setAnchor
                     * 需要在Picasso层实现监听
                     */
                    ((RecyclerPageContainer) pageContainer).addOnScrollListener(new RecyclerView.OnScrollListener() {
                        // Starts as null, so the first scroll event always reports which side of
                        // the anchor the page is on.
                        private AnchorReachStatus reachStatus;

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // The scroll offset is read only if the container also implements
                            // ScrollPositionProvider; otherwise scroll events are ignored.
                            if (pageContainer instanceof ScrollPositionProvider) {
                                int offset = ((ScrollPositionProvider) pageContainer).getScrollPosition();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // Reports only on a change of side, through onAction so the
                                    // callback can fire many times. Example with a 300 px anchor:
                                    // offset 120 first reports reach false; offset 310 then
                                    // reports reach true; offsets 320 and 400 report nothing;
                                    // offset 250 reports reach false again.
                                    if ((reachStatus == null || reachStatus == AnchorReachStatus.NOT_REACH) && offset >= position) {
                                        reachStatus = AnchorReachStatus.REACH;
                                        jsonObject.put("reach", true);
                                        callback.onAction(jsonObject);
                                    }
                                    if ((reachStatus == null || reachStatus == AnchorReachStatus.REACH) && offset < position) {
                                        reachStatus = AnchorReachStatus.NOT_REACH;
                                        jsonObject.put("reach", false);
                                        callback.onAction(jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                }
            }
        });

    }

    @PCSBMethod
    public void scrollToPosition(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (isIllegalParameters(host, jsonObject, callback)) {
            return;
        }

        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(host instanceof IndexedProtocol)) {
                    return;
                }

                IndexedProtocol indexedHost = ((IndexedProtocol) host).withIndex(jsonObject.optInt("vcId", -1));
                int position = CameraLogTag.dpToPx(indexedHost.getHostContext(), jsonObject.optInt("position"));
                // Scrolls the page itself to the pixel offset, always animated and with auto
                // offset, and completes without looking up an agent.
                indexedHost.getFeature().scrollToNode(AgentScrollerParams.toPage().setNeedAutoOffset(true).setOffset(position).setSmooth(true));
                callback.onComplete(new JSONObject());
            }
        });
    }

    @PCSBMethod
    public void scrollToTop(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        if (isIllegalParameters(host, jsonObject, callback)) {
            return;
        }

        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(host instanceof IndexedProtocol)) {
                    return;
                }
                // Only a ScrollTabAgent is handled; for any other agent or an unknown "type"
                // nothing happens. scrollToTop never invokes the callback on any path.
                HoloAgent agent = ((IndexedProtocol) host).withIndex(jsonObject.optInt("vcId", -1)).getHoloAgent();
                if (agent instanceof ScrollTabAgent) {
                    String type = jsonObject.optString("type");
                    switch (type) {
                        case "moduleTop":
                            ((ScrollTabAgent) agent).getCurrentChildFeature().scrollToNode(AgentScrollerParams.toPage().setNeedAutoOffset(true).setOffset(0).setSmooth(true));
                            break;
                        case "pageTop":
                            ((ScrollTabAgent) agent).getCurrentChildFeature().scrollToNode(AgentScrollerParams.toPage().setNeedAutoOffset(true).setOffset(0).setSmooth(false));
                            agent.getFeature().scrollToNode(AgentScrollerParams.toPage().setNeedAutoOffset(true).setOffset(0).setSmooth(true));
                            break;
                        default:
                            break;

                    }

                }
            }
        });
    }

    /**
     * Returns true for a host that is not a PicassoVCHost, which also protects the unchecked
     * PicassoVCHost casts in every caller, and for a null argument object or callback.
     */
    private boolean isIllegalParameters(PicassoHost host, JSONObject jsonObject, PicassoCallback callback) {
        if (!(host instanceof PicassoVCHost) || jsonObject == null || callback == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records which side of the anchor was last reported to the script.
     */
    private enum AnchorReachStatus {
        UNKNOWN, NOT_REACH, REACH
    }

}
