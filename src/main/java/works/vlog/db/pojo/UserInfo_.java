/*
 * Describes the UserInfo entity to ObjectBox: one static Property per stored field, an array of
 * all of them, the id property, the names, the numeric entity id, a cursor factory and an id
 * getter. The singleton __INSTANCE is passed to every Property constructor, so each property
 * points back to this metadata. Each EntityInfo getter returns one of these static fields
 * unchanged.
 */
package works.vlog.db.pojo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import works.vlog.db.AvatorConverter;

public final class UserInfo_ implements EntityInfo<UserInfo> {

	/**
	 * This must stay above the properties. Static initializers run in textual order, so moving it
	 * below them would hand null to every Property constructor.
	 */
	public final static UserInfo_ __INSTANCE = new UserInfo_();

	/**
	 * The arguments are the position in __ALL_PROPERTIES (0), the property id (1), the Java type,
	 * the field name, the id flag and the database name. Only this property passes true as its id
	 * flag.
	 */
	public static final Property<UserInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

	public static final Property<UserInfo> OpenId = new Property<>(__INSTANCE, 1, 2, String.class, "OpenId");

	public static final Property<UserInfo> PkgName = new Property<>(__INSTANCE, 2, 4, String.class, "PkgName");

	/**
	 * Stored as a String column, with AvatorConverter converting between that column and the
	 * entity's Avatar type. Its property id of 35 at position 3 shows that ids do not follow
	 * positions.
	 */
	public static final Property<UserInfo> Avatar = new Property<>(__INSTANCE, 3, 35, String.class, "Avatar", false, "Avatar", AvatorConverter.class, Avatar.class);

	public static final Property<UserInfo> Sex = new Property<>(__INSTANCE, 4, 13, String.class, "Sex");

	public static final Property<UserInfo> Phone = new Property<>(__INSTANCE, 5, 14, String.class, "Phone");

	public static final Property<UserInfo> UserName = new Property<>(__INSTANCE, 6, 26, String.class, "UserName");

	public static final Property<UserInfo> Email = new Property<>(__INSTANCE, 7, 18, String.class, "Email");

	public static final Property<UserInfo> RefreshToken = new Property<>(__INSTANCE, 8, 34, String.class, "RefreshToken");

	public static final Property<UserInfo> BindPhone = new Property<>(__INSTANCE, 9, 20, String.class, "BindPhone");

	public static final Property<UserInfo> BindEmail = new Property<>(__INSTANCE, 10, 21, String.class, "BindEmail");

	public static final Property<UserInfo> BindFB = new Property<>(__INSTANCE, 11, 22, String.class, "BindFB");

	public static final Property<UserInfo> BindGP = new Property<>(__INSTANCE, 12, 23, String.class, "BindGP");

	public static final Property<UserInfo> Bio = new Property<>(__INSTANCE, 13, 27, String.class, "Bio");

	public static final Property<UserInfo> LastReportActive = new Property<>(__INSTANCE, 14, 24, long.class, "LastReportActive");

	public static final Property<UserInfo> LastUpdateTime = new Property<>(__INSTANCE, 15, 25, long.class, "LastUpdateTime");

	public static final Property<UserInfo> NumOfVideos = new Property<>(__INSTANCE, 16, 31, int.class, "NumOfVideos");

	public static final Property<UserInfo> NumOfFollowers = new Property<>(__INSTANCE, 17, 32, int.class, "NumOfFollowers");

	public static final Property<UserInfo> NumOfFollowing = new Property<>(__INSTANCE, 18, 33, int.class, "NumOfFollowing");

	/**
	 * The order must match each property's first constructor argument; for example, Avatar is 3
	 * and sits at index 3. getAllProperties returns this same array, so every caller shares it.
	 */
	@SuppressWarnings("unchecked")
	public static final Property[] __ALL_PROPERTIES = new Property[]{
		id,
		OpenId,
		PkgName,
		Avatar,
		Sex,
		Phone,
		UserName,
		Email,
		RefreshToken,
		BindPhone,
		BindEmail,
		BindFB,
		BindGP,
		Bio,
		LastReportActive,
		LastUpdateTime,
		NumOfVideos,
		NumOfFollowers,
		NumOfFollowing
	};

	public static final Property __ID_PROPERTY = id;


	public static final String __DB_NAME = "UserInfo";

	/**
	 * Entity id 2 in the model. It is kept separate from UploadTaskInfo, which uses 4.
	 */
	public static final int __ENTITY_ID = 2;

	public static final String __ENTITY_NAME = "UserInfo";

	public static final Class<UserInfo> __ENTITY_CLASS = UserInfo.class;

	/**
	 * Supplies the cursors that read and write this entity, in the same way that
	 * UploadTaskInfoCursor.Factory does for upload tasks.
	 */
	public static final CursorFactory<UserInfo> __CURSOR_FACTORY = new UserInfoCursor.Factory();

	/**
	 * Package-private, so classes in this package can reach it directly as well as through
	 * getIdGetter.
	 */
	@Internal
	static final UserInfoIdGetter __ID_GETTER = new UserInfoIdGetter();

	@Override
	public Class<UserInfo> getEntityClass() {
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
	public IdGetter<UserInfo> getIdGetter() {
		return __ID_GETTER;
	}

	@Override
	public CursorFactory<UserInfo> getCursorFactory() {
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
	static final class UserInfoIdGetter implements IdGetter<UserInfo> {

		/**
		 * Reads the id field directly rather than through a getter, so a null object throws
		 * NullPointerException.
		 */
		@Override
		public long getId(UserInfo object) {
			return object.id;
		}
	}


}
