/*
 * Base class for event handlers: perform runs the subclass's doPerform and then notifies an
 * optional completion listener. A null listener is skipped, so the two-argument perform only runs
 * the work.
 */
package com.valravia.education.core.jockeyjs;

import java.util.Map;

public abstract class JockeyHandler {
	public void perform(String type, Map<Object, Object> payload) {
		perform(type, payload, null);
	}

	public void perform(String type, Map<Object, Object> payload, OnCompletedListener listener) {
		doPerform(type, payload);
		completed(listener);
	}

	protected void completed(OnCompletedListener listener) {
		if (listener != null) {
			listener.onCompleted();
		}
	}

	protected abstract void doPerform(String type, Map<Object, Object> payload);

	public interface OnCompletedListener {
		public void onCompleted();
	}
}
