/*
 * One callback, pause_method, which passes a single string.
 */
package com.melbedex.radiolite.interfaces;

public interface App_pause {
    void pause_method(String text);
}
