/*
 * Start and reset hooks that each manager subclass implements.
 */
package com.ixrelor.imkit.manager;

public abstract class BaseManager {

    public abstract void doOnStart();

    public abstract void reset();
}
