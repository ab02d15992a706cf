/*
 * Lists four superscript kinds: none, red dot, hot and new.
 */
package com.dianping.merchant.main.entity;

public enum SuperScriptType {
    NONE, REDDOT, HOT, NEW
}
