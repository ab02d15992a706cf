/*
 * Sends a contact-name change to the server and, on success, stores the name locally before
 * telling the view. Each request's subscription goes into one composite that onDestroy clears.
 */
package com.meituan.epassport.libcore.modules.modifyname;

import com.meituan.epassport.libcore.networkv2.ApiResponseHelper;
import com.meituan.epassport.libcore.networkv2.EPassportNewApiClient;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.utils.AccountStore;

import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

public class ModifyNamePresenterImpl implements ModifyNamePresenter {
  private ModifyNameView view;
  private CompositeSubscription subscriptions = new CompositeSubscription();

  static {
    com.meituan.android.paladin.PaladinResources.register("2ab0d449a42cd1ca86580d753cea6996");
  }

  public ModifyNamePresenterImpl(ModifyNameView view) {
    this.view = view;
  }

  @Override
  public void onDestroy() {
    // clear() cancels pending requests but leaves the composite usable for later adds.
    subscriptions.clear();
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
  }

  /**
   * Shows loading and posts a body with the single key "name". The call runs on the io scheduler
   * and the result arrives on the main thread, where the view may be touched.
   */
  public void modifyName2(String name) {
    Map<String, String> body = new HashMap<>();
    body.put("name", name);
    view.showLoading();
    subscriptions.add(EPassportNewApiClient.getInstance()
        .modifyName(body)
        .compose(ApiResponseHelper.getResponseTransformer())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            s -> onModifySuccess(name, s),
            throwable -> onModifyError(throwable)
        ));
  }

  /**
   * The name is saved only once the server accepts it, and before changeSuccess, which may finish
   * the activity.
   */
  final void onModifySuccess(String name, EPassportApiResponse bizApiResponse) {
    view.hideLoading();
    AccountStore.saveName(view.getFragmentActivity(), name);
    view.changeSuccess();
  }

  /**
   * Passes the raw error on; the view translates it.
   */
  private void onModifyError(Throwable throwable) {
    view.hideLoading();
    view.changeFailed(throwable);
  }
}
