/*
 * Owner of an SMS controller that also takes pause and destroy events to pass down to it.
 */
package com.meituan.epassport.core.business.sms;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public interface LifeCycleViewControllerOwner extends ViewControllerOwner<SendSmsResult> {
    void onPause();

    void onDestroy();
}
