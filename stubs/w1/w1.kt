// Stand-in for the player's media period id.
package w1

class c0_2
