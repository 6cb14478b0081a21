/*
 * Holds one page of notifications: a count, a cursor for fetching the next page, the server time
 * and the list of items. It is declared Parcelable, with CREATOR building instances from a Parcel.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class Notifications(
    var Count: Int, var NextCursor: String, var ServerTime: String,
    var Items: ArrayList<NotificationItems>
) :
    Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        TODO("Items")
    ) {
    }

    /**
     * Writes the count and then the two strings; the parcel constructor reads an Int followed by
     * two strings in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(Count)
        parcel.writeString(NextCursor)
        parcel.writeString(ServerTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Notifications> {
        override fun createFromParcel(parcel: Parcel): Notifications {
            return Notifications(parcel)
        }

        override fun newArray(size: Int): Array<Notifications?> {
            return arrayOfNulls(size)
        }
    }
}
