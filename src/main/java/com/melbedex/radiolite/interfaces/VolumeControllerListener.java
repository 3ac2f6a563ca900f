/*
 * One no-argument callback; HomeFragment forwards it to the now-playing tab.
 */
package com.melbedex.radiolite.interfaces;

public interface VolumeControllerListener {
    void volumeChange();
}
