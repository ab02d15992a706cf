/*
 * Receives link callbacks: data and timers per linkid, connects and disconnects, and parse errors,
 * which carry no linkid.
 */
package com.sankuai.xm.protobase;

public interface IProtoLinkHandler {
	public void onData		   (int linkid, byte[] pb);
	public void onParseError   (byte[] pb);

	public void onConnected	   (int linkid);
	public void onDisconnected (int linkid);
	public void onTimer		   (int linkid, int id);
}
