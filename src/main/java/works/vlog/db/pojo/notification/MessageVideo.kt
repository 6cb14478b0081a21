/*
 * Carries a video's id, title and list of static thumbnails as a Parcelable. writeToParcel writes
 * the two strings, and the parcel constructor, reached through CREATOR, reads strings back in that
 * same order.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import works.vlog.db.pojo.video.StaticThumbnails

class MessageVideo(
    var VideoId: String,
    var VideoTitle: String,
    var StaticThumbnails: ArrayList<StaticThumbnails>
) :
    Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        TODO("StaticThumbnails")
    ) {
    }

    /**
     * Parcel values are read by position, so this write order must match the reads in the parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(VideoId)
        parcel.writeString(VideoTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MessageVideo> {
        override fun createFromParcel(parcel: Parcel): MessageVideo {
            return MessageVideo(parcel)
        }

        override fun newArray(size: Int): Array<MessageVideo?> {
            return arrayOfNulls(size)
        }
    }
}
