/*
 * Implements the upload presenter contract for a view that it receives both through the
 * constructor and through setView.
 */
package works.vlog.func.upload

class UploadPresenter(view: Upload.View) : Upload.Presenter {

	override fun setView(view: Upload.View) {

	}

	override fun share2Facebook() {

	}

	override fun sendInvitationCode(code: String) {

	}

	override fun sendEmail(email: String) {

	}
}
