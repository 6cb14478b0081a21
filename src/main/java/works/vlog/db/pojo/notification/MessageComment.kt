/*
 * Comment details shown in a notification: the author's name, the name being replied to, an avatar
 * and the text. It is Parcelable, writing four values in a fixed order that the parcel constructor
 * reads back in the same order.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

import works.vlog.db.pojo.Avatar

class MessageComment(
    var UserName: String,
    var ReplyTo: String,
    var Avatar: Avatar,
    var Content: String
): Any(), Parcelable {
    /**
     * Each !! throws NullPointerException if the parcel held a null string or avatar, so every
     * field must be non-null when written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<Avatar>(works.vlog.db.pojo.Avatar::class.java.classLoader)!!,
        parcel.readString()!!) {
    }

    /**
     * Order here is UserName, ReplyTo, Avatar, Content; any change must be made in the constructor
     * too.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(UserName)
        parcel.writeString(ReplyTo)
        parcel.writeParcelable(Avatar, flags)
        parcel.writeString(Content)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Supplies Android with the factory that rebuilds MessageComment objects and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MessageComment> {
        override fun createFromParcel(parcel: Parcel): MessageComment {
            return MessageComment(parcel)
        }

        override fun newArray(size: Int): Array<MessageComment?> {
            return arrayOfNulls(size)
        }
    }
}
