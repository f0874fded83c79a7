// Stand-in for the ad SDK's show operation: it keeps the started placement (b) and the completion state (d).
package com.unity3d.services.ads.operation.show

import com.unity3d.ads.UnityAds

class ShowOperationState {
    var started: String? = null
    var completion: UnityAds.UnityAdsShowCompletionState? = null

    companion object {
        @JvmStatic
        fun b(state: ShowOperationState, placementId: String) {
            state.started = placementId
        }

        @JvmStatic
        fun d(state: ShowOperationState, completion: UnityAds.UnityAdsShowCompletionState) {
            state.completion = completion
        }
    }
}
