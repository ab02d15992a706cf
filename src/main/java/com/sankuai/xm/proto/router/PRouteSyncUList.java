/*
 * Carries two lists of UItem entries, login and leave, each written as a nested marshallable
 * array. marshall pushes login before leave. unmarshall pops two arrays in that order and copies
 * each into a typed UItem array. When a pop returns null, the matching field keeps its previous
 * value.
 */
package com.sankuai.xm.proto.router;

import com.sankuai.xm.protobase.IProtoPacket;
import com.sankuai.xm.protobase.ProtoPacket;

public class PRouteSyncUList extends ProtoPacket {
    private UItem loginUids[];
    private UItem[] leaveUids;

    public UItem[] getLoginUids() {
        return loginUids;
    }

    public void setLoginUids(UItem[] loginUids) {
        this.loginUids = loginUids;
    }

    public UItem[] getLeaveUids() {
        return leaveUids;
    }

    public void setLeaveUids(UItem[] leaveUids) {
        this.leaveUids = leaveUids;
    }

    @Override
    public byte[] marshall() {
        this.setUri(0x40003);
        this.pushMarshallArray(loginUids);
        this.pushMarshallArray(leaveUids);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // The pop returns the base IProtoPacket type, so each element is cast into a fresh UItem
        // array.
        IProtoPacket[] uis = this.popMarshallArray(UItem.class);
        // On null, loginUids is not touched and stays null on a new object.
        if (uis != null) {
            loginUids = new UItem[uis.length];
            for (int i = 0; i < uis.length; i++) {
                loginUids[i] = (UItem) uis[i];
            }
        }
        // The same local is reused. This second array is leaveUids because marshall pushes it
        // second.
        uis = this.popMarshallArray(UItem.class);
        if (uis != null) {
            leaveUids = new UItem[uis.length];
            for (int i = 0; i < uis.length; i++) {
                leaveUids[i] = (UItem) uis[i];
            }
        }

    }
}
