package works.vlog.dummy

/**
 * Placeholder data for UserVLogAdapter's sample rows.
 */
object DummyContent {
    class DummyItem(val id: String, val content: String)
}
