package components

/** Marks a provider of components. */
interface ComponentProvider
