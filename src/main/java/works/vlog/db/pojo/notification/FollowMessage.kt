/*
 * Notification body for new followers, holding a follower count and a list of MessageUser entries
 * for their avatars. It extends BaseJsonBody to be Parcelable and writes the count as a single
 * int.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class FollowMessage(
    var FollowNumOfDate: Int,
    var avatars: ArrayList<MessageUser>
): BaseJsonBody() {
    /**
     * The int read here is the one writeToParcel writes first.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        TODO("avatars")
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(FollowNumOfDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Used by Android to recreate FollowMessage objects and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FollowMessage> {
        override fun createFromParcel(parcel: Parcel): FollowMessage {
            return FollowMessage(parcel)
        }

        override fun newArray(size: Int): Array<FollowMessage?> {
            return arrayOfNulls(size)
        }
    }
}
