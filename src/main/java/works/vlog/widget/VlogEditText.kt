package works.vlog.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent

/**
 * EditText that reports the back key that closes the soft keyboard.
 */
class VlogEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    interface OnKeyBoardHideListener {
        fun onKeyHide(keyCode: Int, event: KeyEvent?)
    }

    private var keyBoardHideListener: OnKeyBoardHideListener? = null

    fun setOnKeyBoardHideListener(l: OnKeyBoardHideListener?) {
        keyBoardHideListener = l
    }

    // Back reaches the view before the input method hides the keyboard; told once, on key up.
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            keyBoardHideListener?.onKeyHide(keyCode, event)
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
