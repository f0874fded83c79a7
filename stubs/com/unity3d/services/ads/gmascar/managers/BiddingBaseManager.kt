// Stand-in for the ad SDK's bidding manager: it keeps the signals (a) or the failure message (b) it is given.
package com.unity3d.services.ads.gmascar.managers

import com.unity3d.services.ads.gmascar.models.BiddingSignals

class BiddingBaseManager {
    var signals: BiddingSignals? = null
    var failure: String? = null

    companion object {
        @JvmStatic
        fun a(manager: BiddingBaseManager, signals: BiddingSignals) {
            manager.signals = signals
        }

        @JvmStatic
        fun b(manager: BiddingBaseManager, message: String) {
            manager.failure = message
        }
    }
}
