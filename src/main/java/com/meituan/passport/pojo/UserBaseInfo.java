package com.meituan.passport.pojo;

/**
 * The passport service's answer to a ticket sign-in check (TicketLoginCheckService hands it to its
 * callback as it came).
 */
public class UserBaseInfo {
}
