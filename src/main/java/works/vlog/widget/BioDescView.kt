/*
 * A bio text box that inflates view_bio_edit into itself and keeps a "typed/max" counter under the
 * EditText in step with the text as it changes. The text property reads and writes the inner
 * EditText directly. An optional hint comes from the BioDescView styleable.
 */
package works.vlog.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import works.vlog.R
import works.vlog.resource
import android.support.constraint.ConstraintLayout

class BioDescView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    var text:String
            get(){
                val bioEdit = findViewById<EditText>(R.id.bioEdit)
                return bioEdit.text.toString()
            }
            set(value) {
                findViewById<EditText>(R.id.bioEdit).setText(value)
            }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bio_edit,this,true)
        val bioEdit = findViewById<EditText>(R.id.bioEdit)
        bioEdit.addTextChangedListener(BioTextWater())
        val lengthIndicator = findViewById<TextView>(R.id.lengthIndicator)
        // Shows "0/max" before any text exists. Later edits, including those made through the text
        // setter, go through BioTextWater, which refreshes the counter.
        lengthIndicator.text = getCountString(0)

        if(attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BioDescView)
            // A missing attribute gives null, which leaves the EditText with no hint.
            val hint = a.getString(R.styleable.BioDescView_bio_hint)
            findViewById<EditText>(R.id.bioEdit).hint = hint
            a.recycle()
        }

    }

    /**
     * For example, 25 characters with a max_desc_length of 200 gives "25/200".
     */
    private fun getCountString(len:Int) = "${len}/${resource.getInteger(R.integer.max_desc_length)}"

    private inner class BioTextWater:TextWatcher{
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val lengthIndicator = findViewById<TextView>(R.id.lengthIndicator)
            lengthIndicator.text = getCountString(s?.length ?: 0)
        }

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

    }
}
