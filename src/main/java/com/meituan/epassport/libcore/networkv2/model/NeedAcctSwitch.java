/*
 * Data holder for one account in a switch list: a ticket, login, name, last login time, business
 * lines and a master flag, each with a getter and setter.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import java.io.Serializable;
import java.util.List;

@Keep
public class NeedAcctSwitch implements Serializable {

    static {
        b.a("42e63d641b2bec5d5c8ee11cd84f7af5");
    }

    /**
     * Keeps the given bizLines list itself, not a copy, so later changes to that list show through
     * getBizLines.
     */
    public NeedAcctSwitch(String ticket, String login, String name, String lastLoginTime, List<String> bizLines,
                          boolean isMaster) {
        this.ticket = ticket;
        this.login = login;
        this.name = name;
        this.lastLoginTime = lastLoginTime;
        this.bizLines = bizLines;
        this.master = isMaster;
    }

    private String ticket;
    private String login;
    private String name;
    private String lastLoginTime;

    private List<String> bizLines;
    /**
     * Set from the constructor's isMaster argument and read back through isMaster.
     */
    private boolean master;
    
    public String getTicket() {
        return ticket;
    }
    
    public String getLogin() {
        return login;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * This getter and setLasLoginTime are spelled LasLoginTime but read and write the
     * lastLoginTime field.
     */
    public String getLasLoginTime() {
        return lastLoginTime;
    }

    public List<String> getBizLines() {
        return bizLines;
    }

    public boolean isMaster() {
        return master;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLasLoginTime(String lasLoginTime) {
        this.lastLoginTime = lasLoginTime;
    }

    public void setBizLines(List<String> bizLines) {
        this.bizLines = bizLines;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }
}
