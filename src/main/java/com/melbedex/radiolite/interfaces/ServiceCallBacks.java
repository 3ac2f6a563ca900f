package com.melbedex.radiolite.interfaces;

/**
 * What MediaPlayerService reports back to the screen that is bound to it.
 */
public interface ServiceCallBacks {
    void pause();

    void play();

    void start();

    void close();
}
