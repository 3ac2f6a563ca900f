/*
 * Play/pause tap callback that receives the play button, buffering arc, volume ring and a text
 * view together in one call.
 */
package com.melbedex.radiolite.interfaces;

import android.widget.TextView;

import com.melbedex.radiolite.customviews.PlayPauseButton;
import com.melbedex.radiolite.customviews.ProgressArc;
import com.melbedex.radiolite.customviews.SeekArc;

public interface PlayPauseListener {
    void playPauseClick(PlayPauseButton imageView, ProgressArc progressArc, SeekArc seekArc, TextView textView);
}
