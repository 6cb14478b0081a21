/*
 * Lets an object supply the URL string that should be shared.
 */
package works.vlog.module.share

interface IShareData {
	fun getShareUrl(): String
}
