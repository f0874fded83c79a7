// Stand-in for the ad SDK's full-screen ad display; it only keeps its back-press observers.
package com.unity3d.ads.adplayer

class FullScreenWebViewDisplay {
    val backObservers = ArrayList<d.v_2>()
}
