/*
 * Describes a video's author (name, bio, an id, avatar, counts and whether they are followed) and
 * moves it through an Android Parcel. writeToParcel and the parcel constructor keep one field
 * order. The avatar is nested as its own Parcelable, and the follow flag travels as a byte.
 * Identity rests only on UserName, through equals and hashCode.
 */
package works.vlog.db.pojo.video

import android.os.Parcel
import android.os.Parcelable

import works.vlog.db.pojo.Avatar

/**
 * 作者
 */
open class Author : Items, Parcelable {
    var UserName: String
    var Bio: String
    var OpenId: String
    /**
     * This is the only read-only field. getAvatarString reads through it.
     */
    val Avatar: Avatar
    var NumOfVideos: Int
    var NumOfFollowers: Int
    var NumOfFollowing: Int
    var IsFollowed: Boolean

    constructor(
        UserName: String,
        Bio: String,
        OpenId: String,
        Avatar: Avatar,
        NumOfVideos: Int,
        NumOfFollowers: Int,
        NumOfFollowing: Int,
        IsFollowed: Boolean
    ) {
        this.UserName = UserName
        this.Bio = Bio
        this.OpenId = OpenId
        this.Avatar = Avatar
        this.NumOfVideos = NumOfVideos
        this.NumOfFollowers = NumOfFollowers
        this.NumOfFollowing = NumOfFollowing
        this.IsFollowed = IsFollowed
    }

    /**
     * Reads in write order, and a null string or avatar makes the !! throw. Any nonzero byte
     * counts as followed.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<Avatar>(works.vlog.db.pojo.Avatar::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(UserName)
        parcel.writeString(Bio)
        parcel.writeString(OpenId)
        parcel.writeParcelable(Avatar, flags)
        parcel.writeInt(NumOfVideos)
        parcel.writeInt(NumOfFollowers)
        parcel.writeInt(NumOfFollowing)
        // The boolean goes as one byte, 1 for true and 0 for false.
        parcel.writeByte(if (IsFollowed) 1 else 0)
    }

    /**
     * Two authors are equal, and hash alike, when their user names match, whatever the other fields
     * hold.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Author)
            return false
        if (this.UserName == other.UserName) {
            return true
        }
        return false
    }

    override fun hashCode(): Int = UserName.hashCode()

    /**
     * Delegates to the avatar and may return null.
     */
    fun getAvatarString(): String? = Avatar.getAvatar()
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Author> {
        override fun createFromParcel(parcel: Parcel): Author {
            return Author(parcel)
        }

        override fun newArray(size: Int): Array<Author?> {
            return arrayOfNulls(size)
        }
    }


}
