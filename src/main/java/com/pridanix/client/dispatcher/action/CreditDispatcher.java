/*
 * Applies a server credit change to the local credit store: a negative amount goes to consume, and
 * zero or a positive amount goes to earn.
 */
package com.pridanix.client.dispatcher.action;

import com.pridanix.client.C;
import com.pridanix.core.api.player.Credit;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class CreditDispatcher implements Dispatcher<Credit> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Credit data) {
		
		if (data.amount < 0) {
			
			C.credits.consume(data.amount);
			
		} else {
			
			C.credits.earn(data.amount);
		}
	}
}
