/*
 * Declares a period marker and a callback for extractor output reports.
 */
package source

import extract.OutputInfo

/** Identifies a media period. */
class PeriodId

/** Takes what an extractor reports of its output. */
fun interface SourceController {
    fun onOutput(info: OutputInfo)
}
