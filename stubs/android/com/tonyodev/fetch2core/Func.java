package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch2's Func (com.tonyodev.fetch2core), which no registry serves: a callback that
 * receives one result.
 */
public interface Func<R> {

    void call(R result);
}
