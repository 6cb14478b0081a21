/*
 * Static metadata for UserConfig that the store and its cursor read: entity id and names, the
 * property list with ids, the id property, an id getter and the cursor factory. UserConfigCursor
 * caches property ids from these fields and MyObjectBox registers __INSTANCE, so the ids here must
 * agree with the UserConfig entry in the model.
 */
package works.vlog.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserConfig_ implements EntityInfo<UserConfig> {

    public final static String __DB_NAME = "UserConfig";
    /**
     * Matches the entity id 1 given to UserConfig in MyObjectBox.getModel.
     */
    public final static int __ENTITY_ID = 1;
    public final static String __ENTITY_NAME = "UserConfig";
    public final static Class<UserConfig> __ENTITY_CLASS = UserConfig.class;
    public final static CursorFactory<UserConfig> __CURSOR_FACTORY = new UserConfigCursor.Factory();
    public final static UserConfig_ __INSTANCE = new UserConfig_();
    @Internal
    final static UserConfigIdGetter __ID_GETTER = new UserConfigIdGetter();
    /**
     * The first argument follows the order of __ALL_PROPERTIES (0 to 3), and the second matches
     * the model property id; for example HiId is 4 both here and in getModel.
     */
    public final static Property<UserConfig> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<UserConfig> listenMusicCount = new Property<>(__INSTANCE, 1, 2, int.class, "listenMusicCount");
    public final static Property<UserConfig> lastListenTime = new Property<>(__INSTANCE, 2, 3, long.class, "lastListenTime");
    public final static Property<UserConfig> HiId = new Property<>(__INSTANCE, 3, 4, String.class, "HiId");
    public final static Property[] __ALL_PROPERTIES = new Property[]{
            id,
            listenMusicCount,
            lastListenTime,
            HiId
    };
    public final static Property __ID_PROPERTY = id;

    @Override
    public Class<UserConfig> getEntityClass() {
        return __ENTITY_CLASS;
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
    public IdGetter<UserConfig> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserConfig> getCursorFactory() {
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

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Internal
    static final class UserConfigIdGetter implements IdGetter<UserConfig> {
        @Override
        public long getId(UserConfig object) {
            // Reads the id straight from the entity; for a new object that is whatever the caller
            // set, 0 by default.
            return object.getId();
        }
    }
}
