/*
 * Declares a Runnable type that also carries a constant IAction field, always null.
 */
package ru.meltavan.customerclient.common.AsyncAction;

import ru.meltavan.customerclient.interfaces.IAction;

public interface ICallbackRunnable extends Runnable {
    IAction action = null;
}
