/*
 * A user entry in a notification, holding just a name and an avatar. It is Parcelable, writing the
 * name first and then the avatar, and the parcel constructor reads them back in that same order.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

import works.vlog.db.pojo.Avatar

class MessageUser(
    var UserName: String,
    var Avatar: Avatar
): Any(), Parcelable {
    /**
     * Reads the name, then the avatar; !! throws if either was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<Avatar>(works.vlog.db.pojo.Avatar::class.java.classLoader)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(UserName)
        parcel.writeParcelable(Avatar, flags)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's factory for recreating MessageUser objects and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MessageUser> {
        override fun createFromParcel(parcel: Parcel): MessageUser {
            return MessageUser(parcel)
        }

        override fun newArray(size: Int): Array<MessageUser?> {
            return arrayOfNulls(size)
        }
    }

}
