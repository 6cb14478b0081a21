/*
 * Declares the view and presenter contracts for the upload screen: invitation-code and email
 * submission, format-error reporting, and sharing.
 */
package works.vlog.func.upload

import works.vlog.ILoading
import works.vlog.presenter.IPresenter

interface Upload {

	interface View : ILoading {
		fun invitationCodeFormatError()
		fun emailFormatError()
	}

	interface Presenter : IPresenter<View> {
		fun sendInvitationCode(code: String)
		fun sendEmail(email: String)
		fun share2Facebook()
	}

}
