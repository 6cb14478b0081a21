/*
 * Notification body for likes on a video: a like count, the liked video as a MessageVideo, and the
 * users who liked it. The count and video go into the parcel in that order, and reading follows
 * the same order.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class LikeMessage(
    var likeNumOfDate: Int,
    var video: MessageVideo,
    var users: ArrayList<MessageUser>
): BaseJsonBody() {
    /**
     * Reads the int count before the video, matching writeToParcel; the cast throws if the stored
     * video was null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable<MessageVideo>(MessageVideo::class.java.classLoader) as MessageVideo,
        TODO("users")
    ) {
    }

    /**
     * Writes the count first, then the video.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(likeNumOfDate)
        parcel.writeParcelable(video, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this to rebuild LikeMessage instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LikeMessage> {
        override fun createFromParcel(parcel: Parcel): LikeMessage {
            return LikeMessage(parcel)
        }

        override fun newArray(size: Int): Array<LikeMessage?> {
            return arrayOfNulls(size)
        }
    }
}
