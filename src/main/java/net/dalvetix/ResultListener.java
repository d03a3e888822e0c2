/*
 * Listener that receives a finished result of type T through onResult.
 */
package net.dalvetix;

import listener.Listener;

public interface ResultListener<T extends TestResult> extends Listener<T> {
   void onResult(T result);
}
