package plugins

/** Marks a plug-in registrant. */
interface Registrant
