package logging

/** The same helper as util.Assertions. */
typealias Assertions = util.Assertions
