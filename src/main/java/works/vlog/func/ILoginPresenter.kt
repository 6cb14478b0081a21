/*
 * Contract for starting a login and receiving its activity result.
 */
package works.vlog.func

import android.content.Intent

interface ILoginPresenter {
    fun login()

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
