package extract

/** What an extractor reports of its output. */
class OutputInfo
