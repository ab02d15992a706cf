package com.meituan.passport.pojo;

import java.io.Serializable;

/**
 * The signed-in consumer account as the passport server and the local store hold it (Gson reads
 * and writes the fields by these names).
 */
public class User implements Serializable {

    public long id;
    public String username;
    public String mobile;
    public String token;
}
