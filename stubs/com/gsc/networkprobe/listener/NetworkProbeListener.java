/** Stand-in for the network-probe SDK's result listener. */
package com.gsc.networkprobe.listener;

public interface NetworkProbeListener {
    void onProbeFinish(boolean reachable, String detail);
}
