/*
 * Carries login details between Android components as a Parcelable. writeToParcel writes the six
 * fields in declaration order, and the Parcel constructor reads them back in that same order, so
 * both lists must change together.
 */
package works.vlog.db.pojo

import android.os.Parcel
import android.os.Parcelable

data class PreUserInfo(
    var RefreshToken: String,
    var OpenId: String,
    var UserName: String?,
    var OAthType: String?,
    var NickName: String,
    var Avatar: String?
) : Parcelable {
    /**
     * The three !! reads match the non-null fields and throw if the parcel holds null there; the
     * other three may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(RefreshToken)
        parcel.writeString(OpenId)
        parcel.writeString(UserName)
        parcel.writeString(OAthType)
        parcel.writeString(NickName)
        parcel.writeString(Avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object through the static field named CREATOR when it rebuilds a
     * PreUserInfo.
     */
    companion object CREATOR : Parcelable.Creator<PreUserInfo> {
        override fun createFromParcel(parcel: Parcel): PreUserInfo {
            return PreUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<PreUserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
