// Stand-in for the back-press dispatcher's observer (v_2) and its accessor that registers one (n_2).
package d

import com.unity3d.ads.adplayer.FullScreenWebViewDisplay

class v_2

object n_2 {
    @JvmStatic
    fun `_access$addObserverForBackInvoker`(display: FullScreenWebViewDisplay, observer: v_2) {
        display.backObservers += observer
    }
}
