package works.vlog.db.pojo.video

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * Parcelable list of playlists with a version string. Its parcel data holds the version string
 * and the playlists.
 */
class PlayList: Parcelable {
    var Version: String
    val Playlists:ArrayList<PlayListItem>
    constructor(Version: String, Playlists: ArrayList<PlayListItem>) {
        this.Version = Version
        this.Playlists = Playlists
    }

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createTypedArrayList(PlayListItem.CREATOR)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {


        // The version, then the playlists, in the order the parcel constructor reads them back.
        parcel.writeString(Version)
        parcel.writeTypedList(Playlists)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayList> {
        override fun createFromParcel(parcel: Parcel): PlayList {
            return PlayList(parcel)
        }

        override fun newArray(size: Int): Array<PlayList?> {
            return arrayOfNulls(size)
        }
    }


}
