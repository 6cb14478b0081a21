/*
 * Lets data types carry a mutable Long response time.
 */
package works.vlog.net

interface ITimeData {
    var responseTime: Long
}
