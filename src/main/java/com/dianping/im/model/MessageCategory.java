package com.dianping.im.model;

import java.io.Serializable;

/**
 * One category of the merchant's messages, as MessageWithAM lists them beside the account
 * managers.
 */
public class MessageCategory implements Serializable {

    private static final long serialVersionUID = 1L;
}
