/*
 * A single-method interface, so a lambda can receive the loaded Typeface.
 */
package fonts

import android.graphics.Typeface

/** Receives the typeface that a font request produced. */
fun interface FontRequestHandler {
    fun applyTypeface(typeface: Typeface)
}
