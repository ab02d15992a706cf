package com.dianping.accountservice;

import com.dianping.archive.DPObject;

/**
 * 账户服务接口
 */

public interface AccountService {

    //当前账户数据
    DPObject getAccountData();

    //设置账户数据
    void setAccountData(DPObject data);

    String getAccountToken();

    //登出
    void logout();
}
