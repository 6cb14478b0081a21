/*
 * A page of a video's comments, newest first; NextCursor is the Cursor for the following page.
 * Items may be null when the video has none.
 */
package works.vlog.db.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Comments {
    @SerializedName("Items")
    private List<Comment> items;
    @SerializedName("NextCursor")
    private String nextCursor;

    public List<Comment> getItems() {
        return items;
    }

    public void setItems(List<Comment> items) {
        this.items = items;
    }

    public String getNextCursor() {
        return nextCursor;
    }
}
