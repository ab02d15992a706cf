package dianping.com.idleshark.net;

import dianping.com.idleshark.net.model.NetRequest;
import dianping.com.idleshark.net.model.NetResponse;

import rx.Observable;

/**
 * A way to send an idle-shark request: the observable sends it when subscribed and emits its
 * response.
 */
public interface IdleHttpService {

    Observable<NetResponse> exec(NetRequest request);
}
