/*
 * Holds a task result's code and message. MegaTask reads both through its executor and writes the
 * code when validation fails.
 */
package com.dianping.mega.core;

public class StatusInfo {

	static {
		com.meituan.android.paladin.b.a("710a4e8ea94912e235ce057f440c96a4");
	}

	private int code;

	private String message;

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
