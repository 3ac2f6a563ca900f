/*
 * Receives refreshed upcoming programs; UpdateProgramNamesService passes null when none were
 * fetched.
 */
package com.melbedex.radiolite.interfaces;

import com.melbedex.radiolite.model.RadioUpcomingModel;

import java.util.List;

public interface UpdatePlayListListener {
    void updatePlayList(List<RadioUpcomingModel> radioUpcomingModelList);
}
