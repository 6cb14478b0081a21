/*
 * User profile record that is both a stored entity and a Parcelable for passing between Android
 * components. Fields are package-private so UserInfoCursor can read the raw Avatar, which is
 * stored as a String column through AvatorConverter. writeToParcel and the Parcel constructor must
 * keep the same field order, and toAuthor copies part of the profile into an Author.
 */
package works.vlog.db.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

import org.jetbrains.annotations.NotNull;

import works.vlog.db.AvatorConverter;
import works.vlog.db.pojo.video.Author;

/**
 * 用户信息
 */
@Entity
public class UserInfo implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates an array of nulls.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
    /**
     * Assignable like UserConfig's id: UserInfoCursor.put sends this value to the store and writes
     * the returned id back.
     */
    @Id(assignable = true)
    long id;
    String OpenId;
    String PkgName;
    /**
     * Stored as a String column via AvatorConverter; the field shares its name with its type, see
     * getAvatarString for how Java resolves that.
     */
    @Convert(converter = AvatorConverter.class, dbType = String.class)
    Avatar Avatar;
    String Sex;
    String Phone;
    /**
     * Indexed in the model under index id 3.
     */
    @Index
    String UserName;
    String Email;
    String RefreshToken;
    String BindPhone;
    String BindEmail;
    String BindFB;
    String BindGP;
    String Bio;
    long LastReportActive;
    long LastUpdateTime;
    int NumOfVideos;
    int NumOfFollowers;
    int NumOfFollowing;

    public UserInfo() {
    }

    /**
     * Assigns every field, including a possibly null avatar, without checks; the parameter Bio
     * shadows the field, hence the this. prefix.
     */
    public UserInfo(long id, String openId, String pkgName, Avatar avatar, String sex, String phone, String userName, String email, String refreshToken, String bindPhone, String bindEmail, String bindFB, String bindGP, String Bio, long lastReportActive, long lastUpdateTime, int numOfVideos, int numOfFollowers, int numOfFollowing) {
        this.id = id;
        OpenId = openId;
        PkgName = pkgName;
        Avatar = avatar;
        Sex = sex;
        Phone = phone;
        UserName = userName;
        Email = email;
        RefreshToken = refreshToken;
        BindPhone = bindPhone;
        BindEmail = bindEmail;
        BindFB = bindFB;
        BindGP = bindGP;
        this.Bio = Bio;
        LastReportActive = lastReportActive;
        LastUpdateTime = lastUpdateTime;
        NumOfVideos = numOfVideos;
        NumOfFollowers = numOfFollowers;
        NumOfFollowing = numOfFollowing;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }

    public String getPkgName() {
        return PkgName;
    }

    public void setPkgName(String pkgName) {
        PkgName = pkgName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    public String getBindPhone() {
        return BindPhone;
    }

    public void setBindPhone(String bindPhone) {
        BindPhone = bindPhone;
    }

    public String getBindEmail() {
        return BindEmail;
    }

    public void setBindEmail(String bindEmail) {
        BindEmail = bindEmail;
    }

    public String getBindFB() {
        return BindFB;
    }

    public void setBindFB(String bindFB) {
        BindFB = bindFB;
    }

    public String getBindGP() {
        return BindGP;
    }

    public void setBindGP(String bindGP) {
        BindGP = bindGP;
    }

    public long getLastReportActive() {
        return LastReportActive;
    }

    public void setLastReportActive(long lastReportActive) {
        LastReportActive = lastReportActive;
    }

    public long getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        LastUpdateTime = lastUpdateTime;
    }

    public int getNumOfVideos() {
        return NumOfVideos;
    }

    public void setNumOfVideos(int numOfVideos) {
        NumOfVideos = numOfVideos;
    }

    public int getNumOfFollowers() {
        return NumOfFollowers;
    }

    public void setNumOfFollowers(int numOfFollowers) {
        NumOfFollowers = numOfFollowers;
    }

    public int getNumOfFollowing() {
        return NumOfFollowing;
    }

    public void setNumOfFollowing(int numOfFollowing) {
        NumOfFollowing = numOfFollowing;
    }

    public String getBio() {
        return Bio;
    }

    public void setBio(String bio) {
        this.Bio = bio;
    }

    /**
     * Never returns null: a missing avatar yields a fresh Avatar with two empty strings that is
     * not stored in the field, so changes made to it are lost; UserInfoCursor reads the raw field
     * instead.
     */
    public Avatar getAvatar() {
        if (Avatar == null) {
            return new Avatar("", "");
        }
        return Avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.Avatar = avatar;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes is the parcel format: the Parcel constructor reads the same fields
        // in the same order, so a new field must go at the same spot in both.
        dest.writeLong(this.id);
        dest.writeString(this.OpenId);
        dest.writeString(this.PkgName);
        // writeParcelable also accepts a null Avatar, which then reads back as null rather than
        // the empty avatar getAvatar produces.
        dest.writeParcelable(this.Avatar, flags);
        dest.writeString(this.Sex);
        dest.writeString(this.Phone);
        dest.writeString(this.UserName);
        dest.writeString(this.Email);
        dest.writeString(this.RefreshToken);
        dest.writeString(this.BindPhone);
        dest.writeString(this.BindEmail);
        dest.writeString(this.BindFB);
        dest.writeString(this.BindGP);
        dest.writeString(this.Bio);
        dest.writeLong(this.LastReportActive);
        dest.writeLong(this.LastUpdateTime);
        dest.writeInt(this.NumOfVideos);
        dest.writeInt(this.NumOfFollowers);
        dest.writeInt(this.NumOfFollowing);
    }

    protected UserInfo(Parcel in) {
        this.id = in.readLong();
        this.OpenId = in.readString();
        this.PkgName = in.readString();
        // Avatar here is the type, since .class can only follow a type name, and its class loader
        // is needed to rebuild the Avatar.
        this.Avatar = in.readParcelable(Avatar.class.getClassLoader());
        this.Sex = in.readString();
        this.Phone = in.readString();
        this.UserName = in.readString();
        this.Email = in.readString();
        this.RefreshToken = in.readString();
        this.BindPhone = in.readString();
        this.BindEmail = in.readString();
        this.BindFB = in.readString();
        this.BindGP = in.readString();
        this.Bio = in.readString();
        this.LastReportActive = in.readLong();
        this.LastUpdateTime = in.readLong();
        this.NumOfVideos = in.readInt();
        this.NumOfFollowers = in.readInt();
        this.NumOfFollowing = in.readInt();
    }

    /**
     * Uses getAvatar, so the Author always receives a non-null avatar, possibly the empty one.
     */
    @NotNull
    public Author toAuthor() {
        return new Author(getUserName(),
                getBio(),
                getOpenId(),
                getAvatar(),
                getNumOfVideos(),
                getNumOfFollowers(),
                getNumOfFollowing(),
                false);
    }

    public String getAvatarString() {
        if (Avatar != null) {
            // Here Avatar names the field, not the type, because Java prefers a variable when a
            // simple name could be either; unlike getAvatar, a missing avatar gives null.
            return Avatar.getAvatar();
        }
        return null;
    }
}
