/*
 * Runs the inherited perform, meaning doPerform and then the completion listener, on
 * BackgroundExecutor instead of the caller's thread. Because perform is final, subclasses supply
 * only doPerform.
 */
package com.valravia.education.core.jockeyjs;

import com.valravia.education.core.jockeyjs.util.BackgroundExecutor;

import java.util.Map;

public abstract class JockeyAsyncHandler extends JockeyHandler {
	@Override
	public final void perform(final String type, final Map<Object, Object> payload, final OnCompletedListener listener) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JockeyAsyncHandler.super.perform(type, payload, listener);
			}
		});
	}
}
