/*
 * Writes a UserConfig into the store in one native collect call and returns the id it was stored
 * under. Property ids are cached from UserConfig_ when the class loads, and Factory lets the store
 * create a cursor for a transaction.
 */
package works.vlog.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class UserConfigCursor extends Cursor<UserConfig> {
    private final static UserConfig_.UserConfigIdGetter ID_GETTER = UserConfig_.__ID_GETTER;

    private final static int __ID_listenMusicCount = UserConfig_.listenMusicCount.id;
    private final static int __ID_lastListenTime = UserConfig_.lastListenTime.id;
    private final static int __ID_HiId = UserConfig_.HiId.id;

    public UserConfigCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserConfig_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserConfig entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(UserConfig entity) {
        String HiId = entity.getHiId();
        // A property id of 0 leaves a slot unused, so a null HiId is simply not written.
        int __id4 = HiId != null ? __ID_HiId : 0;
        // Slots are positional: three string slots with only HiId used, one unused object slot,
        // long slots where the int counter is widened, then unused int, float and double slots.
        // The flag is 3 here, while UserInfoCursor's split write passes 1, 0 and 2.
        long __assignedId = collect313311(this.cursor, entity.getId(), 3, __id4, HiId, 0, null, 0, null, 0, null,
                __ID_lastListenTime, entity.getLastListenTime(), __ID_listenMusicCount, entity.getListenMusicCount(),
                0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back lets a new object carry the id it was stored under.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<UserConfig> {
        @Override
        public Cursor<UserConfig> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserConfigCursor(tx, cursor, boxStore);
        }
    }
}
