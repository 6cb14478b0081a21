/*
 * Writes a UserInfo into the store as a chain of four native collect calls on the same cursor,
 * grouping the eighteen non-id properties by the slot layout of each call. The three collect400000
 * calls each carry four strings with key 0. The final collect313311 carries Bio and the numeric
 * fields together with the entity id and returns the id that put writes back into the entity.
 */
package works.vlog.db.pojo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import works.vlog.db.AvatorConverter;

public final class UserInfoCursor extends Cursor<UserInfo> {
    private final static UserInfo_.UserInfoIdGetter ID_GETTER = UserInfo_.__ID_GETTER;

    private final static int __ID_OpenId = UserInfo_.OpenId.id;
    private final static int __ID_PkgName = UserInfo_.PkgName.id;
    private final static int __ID_Avatar = UserInfo_.Avatar.id;
    private final static int __ID_Sex = UserInfo_.Sex.id;
    private final static int __ID_Phone = UserInfo_.Phone.id;
    private final static int __ID_UserName = UserInfo_.UserName.id;
    private final static int __ID_Email = UserInfo_.Email.id;
    private final static int __ID_RefreshToken = UserInfo_.RefreshToken.id;
    private final static int __ID_BindPhone = UserInfo_.BindPhone.id;
    private final static int __ID_BindEmail = UserInfo_.BindEmail.id;
    private final static int __ID_BindFB = UserInfo_.BindFB.id;
    private final static int __ID_BindGP = UserInfo_.BindGP.id;
    private final static int __ID_Bio = UserInfo_.Bio.id;
    private final static int __ID_LastReportActive = UserInfo_.LastReportActive.id;
    private final static int __ID_LastUpdateTime = UserInfo_.LastUpdateTime.id;
    private final static int __ID_NumOfVideos = UserInfo_.NumOfVideos.id;
    private final static int __ID_NumOfFollowers = UserInfo_.NumOfFollowers.id;
    private final static int __ID_NumOfFollowing = UserInfo_.NumOfFollowing.id;
    /**
     * One converter per cursor instance, used only for a non-null avatar.
     */
    private final AvatorConverter AvatarConverter = new AvatorConverter();

    public UserInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(UserInfo entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(UserInfo entity) {
        String OpenId = entity.getOpenId();
        // Every string follows the same rule: a null value gets property id 0, which leaves its
        // slot unwritten.
        int __id1 = OpenId != null ? __ID_OpenId : 0;
        String PkgName = entity.getPkgName();
        int __id2 = PkgName != null ? __ID_PkgName : 0;
        // read the raw field: getAvatar() never returns null
        works.vlog.db.pojo.Avatar Avatar = entity.Avatar;
        // The converter runs only when __id3 is non-zero, so a null avatar is neither converted
        // nor stored.
        int __id3 = Avatar != null ? __ID_Avatar : 0;
        String Sex = entity.getSex();
        int __id4 = Sex != null ? __ID_Sex : 0;
        // The flag argument is 1 on this first call, 0 on the two middle ones and 2 on the closing
        // one, while UserConfigCursor's single call passes 3.
        collect400000(cursor, 0, 1, __id1, OpenId, __id2, PkgName,
                __id3, __id3 != 0 ? AvatarConverter.convertToDatabaseValue(Avatar) : null, __id4, Sex);

        String Phone = entity.getPhone();
        int __id5 = Phone != null ? __ID_Phone : 0;
        String UserName = entity.getUserName();
        int __id6 = UserName != null ? __ID_UserName : 0;
        String Email = entity.getEmail();
        int __id7 = Email != null ? __ID_Email : 0;
        String RefreshToken = entity.getRefreshToken();
        int __id8 = RefreshToken != null ? __ID_RefreshToken : 0;
        collect400000(cursor, 0, 0, __id5, Phone, __id6, UserName, __id7, Email, __id8, RefreshToken);

        String BindPhone = entity.getBindPhone();
        int __id9 = BindPhone != null ? __ID_BindPhone : 0;
        String BindEmail = entity.getBindEmail();
        int __id10 = BindEmail != null ? __ID_BindEmail : 0;
        String BindFB = entity.getBindFB();
        int __id11 = BindFB != null ? __ID_BindFB : 0;
        String BindGP = entity.getBindGP();
        int __id12 = BindGP != null ? __ID_BindGP : 0;
        collect400000(cursor, 0, 0, __id9,BindPhone, __id10, BindEmail, __id11, BindFB, __id12, BindGP);

        String Bio = entity.getBio();
        int __id13 = Bio != null ? __ID_Bio : 0;
        // Only this closing call takes the real id and returns the assigned one. Its long slots
        // hold LastReportActive, LastUpdateTime and the int NumOfVideos widened to long;
        // NumOfFollowers and NumOfFollowing fill two int slots and the rest stay unused.
        long __assignedId = collect313311(cursor, entity.getId(), 2, __id13, Bio, 0, null,
                0, null, 0, null,
                __ID_LastReportActive, entity.getLastReportActive(),
                __ID_LastUpdateTime, entity.getLastUpdateTime(),
                __ID_NumOfVideos, entity.getNumOfVideos(),
                __ID_NumOfFollowers, entity.getNumOfFollowers(),
                __ID_NumOfFollowing, entity.getNumOfFollowing(),
                0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back means a newly stored UserInfo carries the id it was saved under.
        entity.setId(__assignedId);
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<UserInfo> {
        @Override
        public Cursor<UserInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserInfoCursor(tx, cursor, boxStore);
        }
    }
}
