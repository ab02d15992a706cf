package com.sankuai.android.spawn.task;

import android.content.Context;
import android.support.v4.content.ConcurrentTask;

import com.meituan.android.paladin.b;
import com.sankuai.model.Request;

import java.io.IOException;
import java.util.concurrent.Executor;

public class RequestLoader<D> extends AbstractModelLoader<D> {

  protected Request.Origin origin;
  private Request<D> request;

  static {
    b.a("71493696b448f35f264adfa91c4b3cc3");
  }

  @Override
  protected D fetchData() throws IOException {
    return getRequest().load(origin);
  }

  @Override
  protected Executor dispatchExecutor() {
    // LOCAL reads are serialized and NET requests run in parallel. For any other origin, isCached() on
    // the request decides between the two executors.
    switch (origin) {
      case LOCAL:
        return ConcurrentTask.SERIAL_EXECUTOR;
      case NET:
        return ConcurrentTask.THREAD_POOL_EXECUTOR;
      default:
        return getRequest().isCached() ? ConcurrentTask.SERIAL_EXECUTOR : ConcurrentTask.THREAD_POOL_EXECUTOR;
    }
  }

  public Request<D> getRequest() {
    return request;
  }

  protected RequestLoader() {
    // The loader base receives a null Context.
    super((Context) null);
  }
}
