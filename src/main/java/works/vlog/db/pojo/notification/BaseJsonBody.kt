/*
 * Base type for notification bodies that makes them Parcelable while writing and reading nothing
 * itself, so each subclass overrides writeToParcel and supplies its own parcel constructor and
 * CREATOR.
 */
package works.vlog.db.pojo.notification

import android.os.Parcel
import android.os.Parcelable

open class BaseJsonBody(): Parcelable {
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Always builds a plain BaseJsonBody, never a subclass instance.
     */
    companion object CREATOR : Parcelable.Creator<BaseJsonBody> {
        override fun createFromParcel(parcel: Parcel): BaseJsonBody {
            return BaseJsonBody(parcel)
        }

        override fun newArray(size: Int): Array<BaseJsonBody?> {
            return arrayOfNulls(size)
        }
    }

}
