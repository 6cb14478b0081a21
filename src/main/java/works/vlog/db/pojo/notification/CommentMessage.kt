/*
 * Notification body for a comment, pairing the commented video with the comment itself. Both parts
 * are Parcelable and are written one after the other, so the parcel constructor must read them
 * back in that same order.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

import works.vlog.db.pojo.Comment
import works.vlog.db.pojo.video.Video

class CommentMessage(
    var video: MessageVideo,
    var comment: MessageComment
): BaseJsonBody() {
    /**
     * Reads video first, then comment, mirroring writeToParcel; the cast to a non-null type throws
     * if either value was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<MessageVideo>(Video::class.java.classLoader) as MessageVideo,
        parcel.readParcelable<MessageComment>(Comment::class.java.classLoader) as MessageComment) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(video, flags)
        parcel.writeParcelable(comment, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild CommentMessage instances and arrays from a Parcel through the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<CommentMessage> {
        override fun createFromParcel(parcel: Parcel): CommentMessage {
            return CommentMessage(parcel)
        }

        override fun newArray(size: Int): Array<CommentMessage?> {
            return arrayOfNulls(size)
        }
    }
}
