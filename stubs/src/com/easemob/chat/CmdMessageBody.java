// Stands in for the Easemob chat SDK's CmdMessageBody: the action a command message carries.
package com.easemob.chat;

public class CmdMessageBody {
	private final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
