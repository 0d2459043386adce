// Stands in for the Easemob chat SDK's EMChatManager: no chat server, an in-memory stand-in inside this JVM.
//
// Receiving command messages:
//   EMChatManager.getInstance().registerEventListener(EMEventListener listener);
//   EMChatManager.getInstance().unregisterEventListener(EMEventListener listener);
// A CMD message given to sendMessage waits in a mailbox keyed by its receipt account (shared by the whole JVM,
// so one run can act as two users). listener.onEvent(EMMessage) gets it once that account is logged in and a
// listener is registered: at once if it already is, else at login or registration, on the thread that sends,
// logs in or registers (the main thread in the app). Read it with ((CmdMessageBody) message.getBody()).getAction(),
// message.getStringAttribute(name), message.getIntAttribute(name), message.getFrom().
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final Map<String, List<EMMessage>> mailbox = new HashMap<String, List<EMMessage>>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Always succeeds: the callback runs at once on the calling thread. */
	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
		deliver();
	}

	public void logout() {
		currentUser = null;
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.from = currentUser;
		synchronized (mailbox) {
			if (!mailbox.containsKey(message.to)) {
				mailbox.put(message.to, new ArrayList<EMMessage>());
			}
			mailbox.get(message.to).add(message);
		}
		callback.onSuccess();
		deliver();
	}

	public void registerEventListener(EMEventListener listener) {
		listeners.add(listener);
		deliver();
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	private void deliver() {
		List<EMMessage> messages;
		synchronized (mailbox) {
			if (currentUser == null || listeners.isEmpty() || (messages = mailbox.remove(currentUser)) == null) {
				return;
			}
		}
		for (EMMessage message : messages) {
			for (EMEventListener listener : listeners) {
				listener.onEvent(message);
			}
		}
	}
}
