/*
 * A user's avatar: the URLs of its 180 x 180 and 1024 x 1024 images, under the server's JSON keys,
 * which Gson also uses for the database and the Explorer cache.
 */
package works.vlog.db.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Avatar implements Parcelable {
    @SerializedName("W_H_180_180")
    private String w180;
    @SerializedName("W_H_1024_1024")
    private String w1024;

    public Avatar(String w180, String w1024) {
        this.w180 = w180;
        this.w1024 = w1024;
    }

    protected Avatar(Parcel in) {
        w180 = in.readString();
        w1024 = in.readString();
    }

    public String getW_H_180_180() {
        return w180;
    }

    /**
     * The URL shown for the user: the 180 x 180 image.
     */
    public String getAvatar() {
        return w180;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(w180);
        dest.writeString(w1024);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
        @Override
        public Avatar createFromParcel(Parcel in) {
            return new Avatar(in);
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }
    };
}
