/*
 * Holds a play list's ID, Title and list of Items, and can be passed between Android components as
 * a Parcelable. Only ID and Title go into the parcel, so Items is null in an instance rebuilt from
 * one. Equality and hashing use ID alone.
 */
package works.vlog.db.pojo.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class PlayListItem implements Parcelable {

	String ID;
	String Title;
	ArrayList<Items> Items;

	public PlayListItem() {
	}

	/**
	 * Reads in the order that writeToParcel writes, ID then Title. Changing either order would
	 * swap the two fields.
	 */
	protected PlayListItem(Parcel in) {
		this.ID = in.readString();
		this.Title = in.readString();
	}

	/**
	 * Equality is by ID only, and so is the hash; two items without an ID are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PlayListItem)) {
			return false;
		}
		PlayListItem other = (PlayListItem) o;
		return Objects.equals(ID, other.ID);
	}

	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for a null ID, which agrees with equals treating two null IDs
		// as equal.
		return Objects.hashCode(ID);
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public ArrayList<Items> getItems() {
		return Items;
	}

	public void setItems(ArrayList<Items> items) {
		this.Items = items;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.ID);
		dest.writeString(this.Title);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the written content holds no file descriptors.
		return 0;
	}

	/**
	 * Android reads this public static CREATOR field to rebuild instances from a parcel. newArray
	 * only allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<PlayListItem> CREATOR = new Parcelable.Creator<PlayListItem>() {
		@Override
		public PlayListItem createFromParcel(Parcel in) {
			return new PlayListItem(in);
		}

		@Override
		public PlayListItem[] newArray(int size) {
			return new PlayListItem[size];
		}
	};
}
