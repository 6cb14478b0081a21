/*
 * Describes one video (ids, title, like, comment and view counts, duration, upload time,
 * thumbnails, playable addresses and author), built on BaseVideo and carried through an Android
 * Parcel. writeToParcel and the parcel constructor share one fixed field order. The two lists go
 * as typed lists, and the author is nested as a Parcelable. Identity rests only on VideoID, and
 * the share URL comes from ShareHelper using this object.
 */
package works.vlog.db.pojo.video

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import works.vlog.module.share.IShareData
import works.vlog.module.share.ShareHelper

class Video: BaseVideo, Parcelable, Items, IShareData {
    var VideoID = ""
    var IsLike = false
    var LikeCount = 0
    var CommentCount = 0
    var ViewCount = 0
    var Duration: Long = 0
    var ShortID: String = ""
    var UploadTime: String = ""
    var StaticThumbnails: ArrayList<StaticThumbnails>
    var Addresses: ArrayList<Addresses>



    /**
     * Only the title and author pass through to BaseVideo. The base path is set to an empty string
     * here.
     */
    constructor(
        VideoID: String,
        Title: String,
        IsLike: Boolean,
        LikeCount: Int,
        CommentCount: Int,
        ViewCount: Int,
        Duration: Long,
        ShortID: String,
        UploadTime: String,
        StaticThumbnails: ArrayList<StaticThumbnails>,
        Addresses: ArrayList<Addresses>,
        Author :Author
    ) : super(Title,"",Author) {
        this.VideoID = VideoID
        this.IsLike = IsLike
        this.LikeCount = LikeCount
        this.CommentCount = CommentCount
        this.ViewCount = ViewCount
        this.Duration = Duration
        this.ShortID = ShortID
        this.UploadTime = UploadTime
        this.StaticThumbnails = StaticThumbnails
        this.Addresses = Addresses
    }

    /**
     * Title is read second, matching where it is written, and goes to BaseVideo through the main
     * constructor. The path is not in the parcel, so a rebuilt Video again has an empty path.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(works.vlog.db.pojo.video.StaticThumbnails.CREATOR)!!,
        parcel.createTypedArrayList(works.vlog.db.pojo.video.Addresses.CREATOR)!!,
        parcel.readParcelable(works.vlog.db.pojo.video.Author::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(VideoID)
        parcel.writeString(Title)
        // IsLike is one byte, and on read any nonzero byte means true.
        parcel.writeByte(if (IsLike) 1 else 0)
        parcel.writeInt(LikeCount)
        parcel.writeInt(CommentCount)
        parcel.writeInt(ViewCount)
        parcel.writeLong(Duration)
        parcel.writeString(ShortID)
        parcel.writeString(UploadTime)
        // The thumbnail list comes before the address list. Reading uses each class's CREATOR in
        // that same order, so swapping these lines would misread the data.
        parcel.writeTypedList(StaticThumbnails)
        parcel.writeTypedList(Addresses)
        parcel.writeParcelable(Author, flags)
    }

    /**
     * Videos are equal when their VideoIDs match; other fields are not compared, nor hashed.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Video)
            return false
        if (this.VideoID == other.VideoID) {
            return true
        }
        return false
    }

    override fun hashCode(): Int = VideoID.hashCode()

    override fun getShareUrl(): String {
        return ShareHelper.getVideoShareUrl(this)
    }

    override fun describeContents(): Int {
        return 0

    }

    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }


}
