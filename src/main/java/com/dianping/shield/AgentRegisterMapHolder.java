/*
 * Static, mutable map from string keys to lists of classes, shared process-wide.
 */
package com.dianping.shield;

import java.util.ArrayList;
import java.util.HashMap;

public class AgentRegisterMapHolder {
    public static HashMap<String, ArrayList<Class>> registerMap = new HashMap<>();
}
