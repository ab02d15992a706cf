package com.meituan.android.common.statistics.Interface;

/**
 * The app's side of the statistics environment: each getter hands the value that goes into the
 * "env" part of every event. A null answer leaves that key out.
 */
public abstract class AbsEnvironment {

    public abstract String getLch();

    public abstract String getCh();

    public abstract String getImsi();

    public abstract String getMno();

    public abstract String getLng();

    public abstract String getLat();

    public abstract String getPushId();

    public abstract String getSubcid();

    public abstract String getDPID();

    public abstract String getUid();

    public abstract String getCityId();

    public abstract String getPs();

    public abstract String getLocalSource();

    public abstract String getAppName();

    public abstract String getLoginType();
}
