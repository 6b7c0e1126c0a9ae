/*
 * Stand-in for the ROM's "KKNetworkManager" system service, which cannot be had here: a plain
 * record, per uid, of whether its network is off and of its speed limit.
 */
package com.android.server;

import android.app.IKKNetworkManager;

import java.util.HashMap;
import java.util.Map;

public class KKNetworkManagerStandIn extends IKKNetworkManager.Stub {

    public final Map<Integer, Boolean> netDisabled = new HashMap<Integer, Boolean>();
    public final Map<Integer, Integer> speedLimit = new HashMap<Integer, Integer>();

    @Override
    public void setAppNetDisable(int uid, boolean flag) {
        netDisabled.put(uid, flag);
    }

    @Override
    public void setAppNetSpeed(int uid, int pkAmount) {
        speedLimit.put(uid, pkAmount);
    }

    @Override
    public void cancleLimiteNetSpeed(int uid) {
        speedLimit.remove(uid);
    }
}
