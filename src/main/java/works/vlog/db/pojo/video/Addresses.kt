/*
 * Holds one playable address of a video, made of a quantity label, pixel width and height, and a
 * URL, and carries it through an Android Parcel. The parcel constructor reads the fields in the
 * order writeToParcel writes them: string, int, int, string.
 */
package works.vlog.db.pojo.video

import android.os.Parcel
import android.os.Parcelable

class Addresses : Parcelable {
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
     * Throws a NullPointerException at the !! if either string comes back null.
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

    companion object CREATOR : Parcelable.Creator<Addresses> {
        override fun createFromParcel(parcel: Parcel): Addresses {
            return Addresses(parcel)
        }

        override fun newArray(size: Int): Array<Addresses?> {
            return arrayOfNulls(size)
        }
    }


}
