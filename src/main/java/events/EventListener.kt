package events

/** What the app implements to hear of measurement events. */
interface EventListener
