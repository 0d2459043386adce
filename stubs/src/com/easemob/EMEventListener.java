// Stands in for the Easemob chat SDK's event listener: receives the command messages sent to the logged-in account.
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMEventListener {
	void onEvent(EMMessage message);
}
