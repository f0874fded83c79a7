// Stand-in for the service that holds the player's event relay in y.
package z4

class r_2(val y: Any?)
