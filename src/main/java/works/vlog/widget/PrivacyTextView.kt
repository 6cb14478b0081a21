/*
 * Renders a sentence with clickable Terms of Use and Privacy Policy links, built from a format
 * string given in XML. The init block reads the format, the link colour and the underline flag.
 * getSpan fills the two localized names into the format and marks each name with a URL span and a
 * colour span. LinkMovementMethod makes those spans respond to taps.
 */
package works.vlog.widget

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.widget.TextView

import works.vlog.R
import works.vlog.getString

class PrivacyTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        TextView(context, attrs, defStyleAttr) {
    init {
        movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the background that is otherwise drawn over a link while
        // it is pressed.
        highlightColor = Color.TRANSPARENT
        if (attrs != null) {
            val tar = context.obtainStyledAttributes(attrs, R.styleable.PrivacyTextView)
            val formatter = tar.getString(R.styleable.PrivacyTextView_privacy_text)
            val color = tar.getColor(R.styleable.PrivacyTextView_privacy_color, Color.BLACK)
            val underLine = tar.getBoolean(R.styleable.PrivacyTextView_privacy_under_line, true)
            text = getSpan(formatter, color, underLine)
            tar.recycle()
        }
    }

    private fun getSpan(formatter: String, @ColorInt color: Int, underLine: Boolean): Spannable {
        val termsString = getString(R.string.Terms_of_Use)
        val privacyString = getString(R.string.Privacy_Policy)
        // The format takes two string arguments in order, terms first and privacy second, for
        // example a format containing %1$s and %2$s.
        val text = SpannableStringBuilder(String.format(formatter, termsString, privacyString))
        // indexOf returns the first occurrence, so only the first appearance of each name gets
        // spans.
        val termsStart = text.indexOf(termsString)
        val privacyStart = text.indexOf(privacyString)
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at a link's start joins the span, while
        // text inserted at its end does not.
        text.setSpan(UnderLineURLSpan(getString(R.string.url_terms), underLine),
                termsStart, termsStart + termsString.length, SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(color),
                termsStart, termsStart + termsString.length, SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(UnderLineURLSpan(getString(R.string.url_privacy), underLine),
                privacyStart, privacyStart + privacyString.length, SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(color),
                privacyStart, privacyStart + privacyString.length, SPAN_INCLUSIVE_EXCLUSIVE)
        return text
    }

    /**
     * Keeps URLSpan's click behaviour but lets the caller turn the underline off. Setting the flag
     * after super replaces the underline that URLSpan applies.
     */
    class UnderLineURLSpan(url: String, private val underLine: Boolean) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint?) {
            super.updateDrawState(ds)
            ds?.isUnderlineText = underLine
        }
    }

}
