package com.dianping.shield;

/**
 * Key for registering an agent. Equality and hash use all three fields, so keys with the same key
 * but a different extraKey or namespace are distinct map entries.
 */
public class AgentRegisterKey {
    public String key;
    public String extraKey;
    public String namespace;

    /**
     * creates an AgentRegisterKey
     *
     * @param key key
     */
    public AgentRegisterKey(String key) {
        this.key = key;
    }

    /**
     * creates an AgentRegisterKey
     *
     * @param key      key
     * @param extraKey extra key
     */
    public AgentRegisterKey(String key, String extraKey) {
        this.key = key;
        this.extraKey = extraKey;

    }

    /**
     * creates an AgentRegisterKey
     *
     * @param key       key
     * @param extraKey  extra key
     * @param namespace the namespace of Agent
     */
    public AgentRegisterKey(String key, String extraKey, String namespace) {
        this.key = key;
        this.extraKey = extraKey;
        this.namespace = namespace;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        AgentRegisterKey that = (AgentRegisterKey) other;

        // key must be non-null here and in hashCode, or both throw. extraKey and namespace may be
        // null, and two nulls count as equal.
        if (!key.equals(that.key)) return false;
        if (extraKey != null ? !extraKey.equals(that.extraKey) : that.extraKey != null)
            return false;
        return namespace != null ? namespace.equals(that.namespace) : that.namespace == null;

    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + (extraKey != null ? extraKey.hashCode() : 0);
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        return result;
    }
}
