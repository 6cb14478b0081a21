/*
 * Contract for sharing a DATA value and receiving its activity result.
 */
package works.vlog.func

import android.content.Intent

interface ISharePresenter<in DATA> {

    fun share(data: DATA)

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
