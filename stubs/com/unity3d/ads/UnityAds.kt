// Stand-in for the ad SDK's load listener and show-completion states; the ad service itself is outside the project.
package com.unity3d.ads

fun interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String)
}

class UnityAds {
    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }
}
