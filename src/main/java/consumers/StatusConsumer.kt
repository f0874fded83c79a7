package consumers

/** The same engine-status listener as bridge.StateListener. */
typealias StatusConsumer = util.ValueConsumer<jsengine.EngineStatus>
