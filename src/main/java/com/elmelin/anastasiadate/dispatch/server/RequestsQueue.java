package com.elmelin.anastasiadate.dispatch.server;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs at most a given number of requests at a time, in the order they were added; the others
 * wait. A holder leaves the queue when it ends, and the next waiting one starts.
 */
public class RequestsQueue {
    private final String _name;
    private final int _parallelRequests;
    private final LinkedList<RequestHolder> _waiting = new LinkedList<RequestHolder>();
    private final List<RequestHolder> _running = new ArrayList<RequestHolder>();

    public RequestsQueue(String name, int parallelRequests) {
        _name = name;
        _parallelRequests = parallelRequests;
    }

    public void add(final RequestHolder holder) {
        if (holder.isEnded())
            return;
        synchronized (this) {
            _waiting.add(holder);
        }
        holder.endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                remove(holder);
            }
        });
        startWaiting();
    }

    public void remove(RequestHolder holder) {
        synchronized (this) {
            _waiting.remove(holder);
            _running.remove(holder);
        }
        startWaiting();
    }

    /** Drops every request, waiting or running; the running ones are cancelled. */
    public void clear() {
        List<RequestHolder> dropped;
        synchronized (this) {
            dropped = new ArrayList<RequestHolder>(_running);
            dropped.addAll(_waiting);
            _running.clear();
            _waiting.clear();
        }
        for (RequestHolder holder : dropped)
            holder.cancel();
    }

    private void startWaiting() {
        while (true) {
            RequestHolder next;
            synchronized (this) {
                if (_running.size() >= _parallelRequests || _waiting.isEmpty())
                    return;
                next = _waiting.removeFirst();
                _running.add(next);
            }
            // Started outside the lock: a request that ends at once removes itself again.
            next.start();
        }
    }

    @Override
    public String toString() {
        return _name;
    }
}
