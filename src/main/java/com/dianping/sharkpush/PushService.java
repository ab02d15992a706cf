package com.dianping.sharkpush;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SharkPushClient's view of SharkPushService: each PushCommand goes to the service as a
 * SharkPushRequest whose callback is the command's. A persistent command stays registered; any
 * other ends after its first message or when its timeout passes.
 */
public class PushService {

    private static final long ONE_SHOT_TIMEOUT = 15000;

    private static final PushService INSTANCE = new PushService();

    private final Map<PushCommand, SharkPushRequest> requests = new ConcurrentHashMap<>();

    public static PushService getInstance() {
        return INSTANCE;
    }

    /** False when the command's name is registered already. */
    public boolean register(PushCommand command) {
        SharkPushRequest request = new SharkPushRequest(command.getName(), false, false,
                command.isPersistent() ? 0 : ONE_SHOT_TIMEOUT, command.getCallback());
        if (!SharkPushService.instance().registerPush(request)) {
            return false;
        }
        requests.put(command, request);
        return true;
    }

    public void unregister(PushCommand command) {
        SharkPushRequest request = requests.remove(command);
        if (request != null) {
            SharkPushService.instance().unRegisterPush(request);
        }
    }

    /** The device id is the union id the push login is made with: a new one logs in again. */
    public void updateDpid(String dpid) {
        SharkPushService.instance().updateUnionid(dpid);
    }

    public boolean isReady() {
        return SharkPushService.instance().isTunnelReady();
    }

    public void addStatusListener(final StatusListener listener) {
        SharkPushService.instance().registerStatusListener(new onStatusChangeListener() {
            @Override
            public void onStatusChange(int status) {
                listener.onStatusChanged(status);
            }
        });
    }
}
