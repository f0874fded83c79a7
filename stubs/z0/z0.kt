// Stand-in for the player's value types: an event (b1_2), a timeline (q0_2) and a format (q_2).
package z0

class b1_2

class q0_2

class q_2
