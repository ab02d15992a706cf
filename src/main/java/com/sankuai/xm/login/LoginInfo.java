/*
 * Holds a login target built from a PackageEnv: ip and port are copied from it, and isp and area
 * default to 1.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.login.env.PackageEnv;
import com.sankuai.xm.login.env.PackageEnvFactory;

public class LoginInfo {
    public int isp;
    public int area;
    public String ip;
    public short port;
    public PackageEnv env;
    public String city;

    public LoginInfo(){
        isp = 1;
        area = 1;
        env = PackageEnvFactory.getInstance();
        ip = env.getIp();
        port = env.getPort();
        city = null;
    }

    /**
     * Recopies ip and port, so they stay in step with the new environment.
     */
    public void setPackageEnv(PackageEnv env) {
        this.env = env;
        ip = env.getIp();
        port = env.getPort();
    }
}
