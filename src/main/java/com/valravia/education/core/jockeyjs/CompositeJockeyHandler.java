package com.valravia.education.core.jockeyjs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs every added handler for one event and reports completion only after all of them have
 * completed.
 */
public class CompositeJockeyHandler extends JockeyHandler {
    private List<JockeyHandler> _handlers = new ArrayList<JockeyHandler>();
    private OnCompletedListener _listener;
    private OnCompletedListener _accumulator;

    public CompositeJockeyHandler(JockeyHandler... handlers) {
        add(handlers);
    }

    public void add(JockeyHandler... handler) {
        _handlers.addAll(Arrays.asList(handler));
    }

    public void clear(JockeyHandler handler) {
        _handlers.clear();
    }

    /**
     * Stores the listener and a fresh counter in fields; the counter keeps this call's listener, so
     * a later call does not redirect the completion of a call still running.
     */
    @Override
    public void perform(String type, Map<Object, Object> payload, OnCompletedListener listener) {
        _listener = listener;
        _accumulator = new AccumulatingListener();

        doPerform(type, payload);
        if (_handlers.isEmpty()) {
            completed(listener);
        }
    }

    @Override
    protected void doPerform(String type, Map<Object, Object> payload) {
        for(JockeyHandler handler : _handlers) {
            handler.perform(type, payload, _accumulator);
        }
    }

    public static JockeyHandler compose(JockeyHandler... handlers) {
        return new CompositeJockeyHandler(handlers);
    }

    /**
     * Counts completion calls and notifies the outer listener once every handler has reported. The
     * handler count is captured when the counter is built, so handlers added later are not
     * counted.
     */
    private class AccumulatingListener implements OnCompletedListener {
        private int _size;
        private int _accumulated;
        private OnCompletedListener _outer;

        public AccumulatingListener() {
            _outer = _listener;
            _size = _handlers.size();
            _accumulated = 0;
        }

        @Override
        public void onCompleted() {
            _accumulated++;

            // With 3 handlers this fires on the third call. Further calls fire it again. With no
            // handlers it is never called; perform notifies the outer listener itself.
            if (_accumulated >= _size) {
                completed(_outer);
            }
        }
    }
}
