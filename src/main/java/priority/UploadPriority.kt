/*
 * Upload priority levels from DEFAULT to HIGHEST; the ordinals follow declaration order.
 */
package priority

enum class UploadPriority { DEFAULT, HIGHEST }
