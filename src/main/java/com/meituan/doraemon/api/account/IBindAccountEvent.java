/*
 * Lets a provider receive an IAccountEvent listener, as MCAccountManager's constructor does.
 */
package com.meituan.doraemon.api.account;

public interface IBindAccountEvent {

    void bindAccountEvent(IAccountEvent accountEvent);
}
