// Stand-in for the ad SDK's entry point: a reports a loaded placement to its listener.
package com.unity3d.services.ads

import com.unity3d.ads.IUnityAdsLoadListener

object UnityAdsImplementation {
    @JvmStatic
    fun a(listener: IUnityAdsLoadListener, placementId: String) = listener.onUnityAdsAdLoaded(placementId)
}
