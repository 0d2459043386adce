// Stands in for the Easemob chat SDK's EMMessage: a command message with its receipt, action body and attributes.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		CMD
	}

	String from;
	String to;
	private CmdMessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
	}

	public void setReceipt(String username) {
		to = username;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, value);
	}

	public void addBody(CmdMessageBody body) {
		this.body = body;
	}

	public CmdMessageBody getBody() {
		return body;
	}

	/** The sender's account. */
	public String getFrom() {
		return from;
	}

	public String getStringAttribute(String name) {
		return (String) attributes.get(name);
	}

	public int getIntAttribute(String name) {
		return (Integer) attributes.get(name);
	}
}
