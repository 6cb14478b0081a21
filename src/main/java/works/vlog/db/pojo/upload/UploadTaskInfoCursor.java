/*
 * Writes UploadTaskInfo entities into ObjectBox through a native cursor handle. The store gets
 * instances from the nested Factory. put splits each entity across three collect calls: two
 * batches of four strings, then the four numeric fields together with the id. The property ids and
 * the id getter all come from UploadTaskInfo_.
 */
package works.vlog.db.pojo.upload;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class UploadTaskInfoCursor extends Cursor<UploadTaskInfo> {

	@Internal
	static final class Factory implements CursorFactory<UploadTaskInfo> {
		@Override
		public Cursor<UploadTaskInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			return new UploadTaskInfoCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}


	/**
	 * This is the same instance that UploadTaskInfo_ exposes, so getId here and the metadata read
	 * the id the same way.
	 */
	private static final UploadTaskInfo_.UploadTaskInfoIdGetter ID_GETTER = UploadTaskInfo_.__ID_GETTER;

	/**
	 * Cached once at class load so put does not read the Property objects each time. The values
	 * follow UploadTaskInfo_; for example, __ID_desc is 5 and __ID_status is 6.
	 */
	private final static int __ID_userName = UploadTaskInfo_.userName.id;
	private final static int __ID_desc = UploadTaskInfo_.desc.id;
	private final static int __ID_uploadSession = UploadTaskInfo_.uploadSession.id;
	private final static int __ID_filePath = UploadTaskInfo_.filePath.id;
	private final static int __ID_fileSha1 = UploadTaskInfo_.fileSha1.id;
	private final static int __ID_cachePath = UploadTaskInfo_.cachePath.id;
	private final static int __ID_duration = UploadTaskInfo_.duration.id;
	private final static int __ID_width = UploadTaskInfo_.width.id;
	private final static int __ID_height = UploadTaskInfo_.height.id;
	private final static int __ID_cacheSha1 = UploadTaskInfo_.cacheSha1.id;
	private final static int __ID_suffix = UploadTaskInfo_.suffix.id;
	private final static int __ID_status = UploadTaskInfo_.status.id;

	public UploadTaskInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, UploadTaskInfo_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(UploadTaskInfo entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public final long put(UploadTaskInfo entity) {
		String userName = entity.getUserName();
		// A null string is paired with property id 0, which marks its slot as unused so no value
		// is written. For example, a null userName sends 0 with null.
		int __id2 = userName != null ? __ID_userName : 0;
		String desc = entity.getDesc();
		int __id3 = desc != null ? __ID_desc : 0;
		String uploadSession = entity.getUploadSession();
		int __id4 = uploadSession != null ? __ID_uploadSession : 0;
		String filePath = entity.getFilePath();
		int __id5 = filePath != null ? __ID_filePath : 0;

		// PUT_FLAG_FIRST opens the multi-call write. The middle call passes no flags, and only the
		// last call, with PUT_FLAG_COMPLETE, finishes the write and returns the id, so the three
		// calls must keep this order.
		collect400000(cursor, 0, PUT_FLAG_FIRST,
				__id2, userName,
				__id3, desc,
				__id4, uploadSession,
				__id5, filePath
		);


		String fileSha1 = entity.getFileSha1();
		int __id6 = fileSha1 != null ? __ID_fileSha1 : 0;
		String cachePath = entity.getCachePath();
		int __id7 = cachePath != null ? __ID_cachePath : 0;
		String cacheSha1 = entity.getCacheSha1();
		int __id11 = cacheSha1 != null ? __ID_cacheSha1 : 0;
		String suffix = entity.getSuffix();
		int __id12 = suffix != null ? __ID_suffix : 0;

		collect400000(cursor, 0, 0,
				__id6, fileSha1,
				__id7, cachePath,
				__id11, cacheSha1,
				__id12, suffix
		);


		// Primitive fields cannot be null, so their ids are always sent. An entity id of 0 makes
		// the store assign a new id; any other id replaces the record stored under it.
		long result = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
				__ID_duration, entity.getDuration(),
				__ID_width, entity.getWidth(),
				__ID_height, entity.getHeight(),
				__ID_status, entity.getStatus()
		);
		// Writes the id back so that a newly inserted entity holds its assigned id and a later put
		// updates it instead of inserting again.
		entity.setId(result);
		return result;
	}

}
