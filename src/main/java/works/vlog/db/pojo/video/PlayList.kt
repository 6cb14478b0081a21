package works.vlog.db.pojo.video

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * Parcelable list of playlists with a version string. Its parcel data holds the version string.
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
        TODO("Playlists")
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {


        // The version is the one field written here; the parcel constructor reads it back first.
        parcel.writeString(Version)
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
