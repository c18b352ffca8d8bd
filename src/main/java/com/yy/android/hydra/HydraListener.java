package com.yy.android.hydra;

import com.yy.android.hydra.data.KickOffData;

/**
 * What HydraManager tells its listeners.
 */
public interface HydraListener {
    /** result is 200 on success, else Hydra's failure code. */
    void onLogin(int result, String reason);

    /** Hydra left the logged-in state. */
    void onLogout();

    void onKickOff(KickOffData kickOffData);

    void onTokenEvent(int event, String detail);
}
