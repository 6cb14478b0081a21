/*
 * Extends a loading indicator with a bitmask of pending request flags.
 */
package works.vlog.net

import works.vlog.ILoading

interface IRequestLoading:ILoading{
    var requestFlag:Int
}
