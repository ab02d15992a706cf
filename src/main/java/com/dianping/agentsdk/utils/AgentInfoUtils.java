/*
 * Builds AgentInfo entries whose index string is "i.j", with each part zero-padded to the digit
 * width of position and row. padNumber and digitCount do the padding, and createAgentInfo picks
 * the constructor form by class type.
 */
package com.dianping.agentsdk.utils;

import com.dianping.agentsdk.framework.AgentInfo;
import com.dianping.agentsdk.framework.AgentInterface;

import java.util.HashMap;

/**
 * Utils about AgentInfo
 */
public class AgentInfoUtils {
    private HashMap<String, AgentInfo> agentInfos = new HashMap<String, AgentInfo>();
    private HashMap<String, Object> attachments = new HashMap<String, Object>();

    public static AgentInfo createAgentInfo(Class extraClass, int i, int j, int position, int row) {
        // A class implementing AgentInterface becomes the agent class. Any other class is given
        // null as the agent class and stored in extraClass instead. Example: i=3, j=7,
        // position=12, row=100 gives "03.007".
        if (AgentInterface.class.isAssignableFrom(extraClass)) {
            return new AgentInfo(extraClass, padNumber(i, digitCount(position)) + "." +
                    padNumber(j, digitCount(row)));
        } else {
            AgentInfo agentInfo = new AgentInfo(null,
                    padNumber(i, digitCount(position)) + "." + padNumber(j, digitCount(row)));
            agentInfo.extraClass = extraClass;
            return agentInfo;
        }
    }

    public static String padNumber(int num, int count) {
        int digitCount = digitCount(num);
        String buffer = "";
        // No zeros are added when num already has count or more digits, so 123 padded to 2 stays
        // "123".
        for (int index = 0; index < count - digitCount; index++) {
            buffer += "0";
        }
        buffer += num;
        return buffer;
    }


    public static int digitCount(int num) {
        if (num == 0) {
            return 1;
        }
        // Example: 99 gives log10 about 1.99, truncated to 1, plus 1 is 2. Zero is handled above
        // because log10(0) is negative infinity.
        return (int) Math.log10(num) + 1;
    }


}
