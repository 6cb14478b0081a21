package works.vlog.db.pojo.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A play list entry that can be passed through a Parcel. Items is never parcelled, so it is null
 * after unparcelling.
 */
public class PlayListItem implements Parcelable {

	String ID;
	String Title;
	ArrayList<Items> Items;

	public PlayListItem() {
	}

	/**
	 * Fields are read in the same order writeToParcel writes them: ID, then Title.
	 */
	protected PlayListItem(Parcel in) {
		this.ID = in.readString();
		this.Title = in.readString();
	}

	/**
	 * Equality is by ID only. A null ID throws NullPointerException here. hashCode is not
	 * overridden, so instances in hash-based collections do not follow this equality.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PlayListItem)) {
			return false;
		}
		PlayListItem tmp = (PlayListItem) o;
		return ID.equals(tmp.ID);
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
		return 0;
	}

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
