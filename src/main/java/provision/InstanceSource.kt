package provision

/** The same single-value provider as inject.ValueProvider. */
typealias InstanceSource = inject.ValueProvider
