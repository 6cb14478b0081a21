/*
 * Holds one still thumbnail of a video (quantity label, width, height and URL) and carries it
 * through an Android Parcel. Its fields and their parcel order match Addresses: string, int, int,
 * string.
 */
package works.vlog.db.pojo.video

import android.os.Parcel
import android.os.Parcelable

class StaticThumbnails : Parcelable {
    var Quantity: String
    var Width: Int
    var Height: Int
    var URL: String

    constructor(Quantity: String, Width: Int, Height: Int, URL: String) {
        this.Quantity = Quantity
        this.Width = Width
        this.Height = Height
        this.URL = URL
    }

    /**
     * Reads back in the order writeToParcel writes, and a null string throws at the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Quantity)
        parcel.writeInt(Width)
        parcel.writeInt(Height)
        parcel.writeString(URL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StaticThumbnails> {
        override fun createFromParcel(parcel: Parcel): StaticThumbnails {
            return StaticThumbnails(parcel)
        }

        override fun newArray(size: Int): Array<StaticThumbnails?> {
            return arrayOfNulls(size)
        }
    }


}
