/*
 * Contract for getting a phone controller by an int id and a network service task by type.
 */
package com.meituan.passport;

import com.meituan.passport.country.phonecontroler.PhoneController;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.ServiceTask;

public interface ServiceProvider {
    PhoneController getCountryController(int type);

    <N extends ServiceTask> N getService(NetWorkServiceType type);
}
