package com.sankuai.model.userlocked;

/**
 * The error of a request refused because the user's account is locked; the app's user-locked
 * handler tells the user.
 */
public class UserLockedErrorException extends Exception {
}
