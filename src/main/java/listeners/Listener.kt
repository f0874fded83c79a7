package listeners

/** Marks a listener. */
interface Listener
