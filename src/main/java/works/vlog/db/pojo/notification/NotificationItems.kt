/*
 * Models one notification entry (id, user, type, version, JSON body, update time and display
 * title) as a Parcelable. writeToParcel writes the seven fields in declaration order, and the
 * parcel constructor, called by CREATOR.createFromParcel, reads them back in exactly that order,
 * so the two must change together.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

class NotificationItems(
    var MsgId: String,
    var UserName: String,
    var Type: String,
    var Version: Int,
    var JsonBody: BaseJsonBody,
    var UpdateTime: String,
    var showTitle: String
) :
    Parcelable {
    /**
     * Each read uses !!, so a null string or body in the parcel throws NullPointerException
     * instead of building a partly filled item.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readParcelable<BaseJsonBody>(BaseJsonBody::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(MsgId)
        parcel.writeString(UserName)
        parcel.writeString(Type)
        parcel.writeInt(Version)
        // The nested body writes itself here and is read back with BaseJsonBody's class loader.
        parcel.writeParcelable(JsonBody, flags)
        parcel.writeString(UpdateTime)
        parcel.writeString(showTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationItems> {
        override fun createFromParcel(parcel: Parcel): NotificationItems {
            return NotificationItems(parcel)
        }

        override fun newArray(size: Int): Array<NotificationItems?> {
            return arrayOfNulls(size)
        }
    }
}
