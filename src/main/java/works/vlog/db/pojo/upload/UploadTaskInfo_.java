/*
 * Describes the UploadTaskInfo entity to ObjectBox with a static Property per field, an array of
 * all properties, the id property, the names, the entity id, a cursor factory and an id getter.
 * UploadTaskInfoCursor reads the property ids and the id getter from here when it writes entities.
 * Every EntityInfo getter returns one of these static fields.
 */
package works.vlog.db.pojo.upload;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UploadTaskInfo_ implements EntityInfo<UploadTaskInfo> {

	/**
	 * Declared before the properties because static fields initialize in textual order; declared
	 * later, each Property would receive null as its entity.
	 */
	public final static UploadTaskInfo_ __INSTANCE = new UploadTaskInfo_();

	/**
	 * Position 0, property id 1, and the only property marked as the id.
	 */
	public static final Property<UploadTaskInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public static final Property<UploadTaskInfo> userName = new Property<>(__INSTANCE, 1, 2, String.class, "userName");

	/**
	 * Property id 5 at position 2. Ids are independent of field order, and UploadTaskInfoCursor
	 * writes by id, not by position.
	 */
	public static final Property<UploadTaskInfo> desc = new Property<>(__INSTANCE, 2, 5, String.class, "desc");

	public static final Property<UploadTaskInfo> uploadSession = new Property<>(__INSTANCE, 3, 3, String.class, "uploadSession");

	public static final Property<UploadTaskInfo> filePath = new Property<>(__INSTANCE, 4, 4, String.class, "filePath");

	public static final Property<UploadTaskInfo> fileSha1 = new Property<>(__INSTANCE, 5, 8, String.class, "fileSha1");

	public static final Property<UploadTaskInfo> cachePath = new Property<>(__INSTANCE, 6, 7, String.class, "cachePath");

	/**
	 * duration is a long while width, height and status are ints; the cursor sends all four in its
	 * final collect call.
	 */
	public static final Property<UploadTaskInfo> duration = new Property<>(__INSTANCE, 7, 9, long.class, "duration");

	public static final Property<UploadTaskInfo> width = new Property<>(__INSTANCE, 8, 10, int.class, "width");

	public static final Property<UploadTaskInfo> height = new Property<>(__INSTANCE, 9, 11, int.class, "height");

	public static final Property<UploadTaskInfo> cacheSha1 = new Property<>(__INSTANCE, 10, 12, String.class, "cacheSha1");

	public static final Property<UploadTaskInfo> suffix = new Property<>(__INSTANCE, 11, 13, String.class, "suffix");

	/**
	 * Position 12 but property id 6, so it is the last entry in the array yet has one of the lower
	 * ids.
	 */
	public static final Property<UploadTaskInfo> status = new Property<>(__INSTANCE, 12, 6, int.class, "status");

	/**
	 * The order matches each property's first constructor argument, from id at 0 to status at 12.
	 * getAllProperties returns this same array.
	 */
	@SuppressWarnings("unchecked")
	public static final Property[] __ALL_PROPERTIES = new Property[]{
		id,
		userName,
		desc,
		uploadSession,
		filePath,
		fileSha1,
		cachePath,
		duration,
		width,
		height,
		cacheSha1,
		suffix,
		status
	};

	public static final Property __ID_PROPERTY = id;


	public static final String __DB_NAME = "UploadTaskInfo";

	/**
	 * Entity id 4 in the model, distinct from UserInfo's 2.
	 */
	public static final int __ENTITY_ID = 4;

	public static final String __ENTITY_NAME = "UploadTaskInfo";

	public static final Class<UploadTaskInfo> __ENTITY_CLASS = UploadTaskInfo.class;

	/**
	 * Creates an UploadTaskInfoCursor for each transaction and cursor handle that the store
	 * supplies.
	 */
	public static final CursorFactory<UploadTaskInfo> __CURSOR_FACTORY = new UploadTaskInfoCursor.Factory();

	/**
	 * UploadTaskInfoCursor also holds this instance as its ID_GETTER.
	 */
	@Internal
	static final UploadTaskInfoIdGetter __ID_GETTER = new UploadTaskInfoIdGetter();

	@Override
	public Class<UploadTaskInfo> getEntityClass() {
		return __ENTITY_CLASS;
	}

	@Override
	public String getDbName() {
		return __DB_NAME;
	}

	@Override
	public Property[] getAllProperties() {
		return __ALL_PROPERTIES;
	}

	@Override
	public Property getIdProperty() {
		return __ID_PROPERTY;
	}

	@Override
	public IdGetter<UploadTaskInfo> getIdGetter() {
		return __ID_GETTER;
	}

	@Override
	public CursorFactory<UploadTaskInfo> getCursorFactory() {
		return __CURSOR_FACTORY;
	}

	@Override
	public int getEntityId() {
		return __ENTITY_ID;
	}

	@Override
	public String getEntityName() {
		return __ENTITY_NAME;
	}

	@Internal
	static final class UploadTaskInfoIdGetter implements IdGetter<UploadTaskInfo> {

		@Override
		public long getId(UploadTaskInfo object) {
			// Uses getId(), the same accessor whose value the cursor's put sends and then replaces
			// through setId.
			return object.getId();
		}
	}

}
