// Stand-in for the pair that holds the player wrapper in y.
package m7

class g0_2(val y: Any?)
