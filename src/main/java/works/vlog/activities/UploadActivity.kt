/*
 * Shows an about page whose description embeds the creators string and the package name, both
 * tinted blue, with a back button in the toolbar. The join button opens the URI from the
 * facebook_page string through Router.
 */
package works.vlog.activities

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import kotlinx.android.synthetic.main.activity_upload.*

import works.vlog.R
import works.vlog.activities.base.CompatStatusBarActivity
import works.vlog.resource
import works.vlog.utils.Router

class UploadActivity : CompatStatusBarActivity() {

    override fun getContetView(): Int = R.layout.activity_upload

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolBar.setNavigationOnClickListener { onBackPressed() }
        setDescText()
        joinBtn.setOnClickListener { Router().toUri(this,getString(R.string.facebook_page))  }
    }

    private fun setDescText(){
        val creator = getString(R.string.creators)
        val packageName = works.vlog.getPackageName()
        val text = resource.getString(R.string.about_desc_format,creator,packageName)
        // Each span covers the first occurrence of its string, so both strings must appear in the
        // formatted text for the indices to be valid.
        val startCreator =  text.indexOf(creator)
        val startPackage = text.indexOf(packageName)
        val spannableString = SpannableString(text)
        val creatorSpan = ForegroundColorSpan(getColor(R.color.blue_01))
        // For example, if creator is "abc" at index 10, the span covers [10, 13).
        // INCLUSIVE_EXCLUSIVE colours text inserted at the start but not at the end.
        spannableString.setSpan(creatorSpan,startCreator,startCreator+creator.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val packageSpan = ForegroundColorSpan(getColor(R.color.blue_01))
        spannableString.setSpan(packageSpan,startPackage,startPackage+packageName.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        desc.text = spannableString
    }
}
