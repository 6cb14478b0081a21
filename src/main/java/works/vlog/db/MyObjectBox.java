/*
 * Assembles the store schema. getModel encodes each entity's id, uid and properties into a model
 * byte array, and builder wraps that array in a BoxStoreBuilder and registers the matching
 * entity-info singletons, so every entity named in the model has its info class added. Entity and
 * property ids here must agree with those held by the info classes, such as UserConfig_ using
 * entity id 1 and property ids 1 to 4.
 */
package works.vlog.db;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

import works.vlog.db.pojo.UserInfo_;
import works.vlog.db.pojo.upload.UploadTaskInfo_;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each __INSTANCE ties an entity class to its cursor factory, id getter and property list;
        // UserConfig_ shows the pattern.
        builder.entity(UploadTaskInfo_.__INSTANCE);
        builder.entity(UserConfig_.__INSTANCE);
        builder.entity(UserInfo_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These pairs equal the highest entity id (4, UploadTaskInfo) and the highest index id (7,
        // uploadSession) together with the same uids used below.
        modelBuilder.lastEntityId(4, 4132283522685579055L);
        modelBuilder.lastIndexId(7, 5655302267147967715L);
        modelBuilder.lastRelationId(0, 0L);

        // UploadTaskInfo
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UploadTaskInfo");
        // lastPropertyId repeats the entity's highest property id and uid (13, suffix); property
        // ids are not in declaration order, so the id, not the position, identifies a property.
        entityBuilder.id(4, 4132283522685579055L).lastPropertyId(13, 901942466198895809L);
        // Comparing with UserConfig and UserInfo, the second argument of property() follows the
        // Java field type: 6 for long, 9 for String and 5 for int; flags 129 (id, self-assignable) are only on the id
        // properties.
        entityBuilder.property("id", 6).id(1, 5496546232086844152L).flags(129);
        // Flags 8 appear exactly on the properties that also carry an indexId, matching the @Index
        // fields in the entity classes.
        entityBuilder.property("userName", 9).id(2, 5287763648560899216L).flags(8).indexId(6, 4097368079124996395L);
        entityBuilder.property("desc", 9).id(5, 5661476728835075762L);
        entityBuilder.property("uploadSession", 9).id(3, 421890831550973524L).flags(8).indexId(7, 5655302267147967715L);
        entityBuilder.property("filePath", 9).id(4, 2128775795171777260L);
        entityBuilder.property("fileSha1", 9).id(8, 6879738300425625423L);
        entityBuilder.property("cachePath", 9).id(7, 1015826101473856330L);
        entityBuilder.property("duration", 6).id(9, 3165040664688569493L).flags(4);
        entityBuilder.property("width", 5).id(10, 3109918239973653105L).flags(4);
        entityBuilder.property("height", 5).id(11, 6997316661248023128L).flags(4);
        entityBuilder.property("cacheSha1", 9).id(12, 8896887667122518916L);
        entityBuilder.property("suffix", 9).id(13, 901942466198895809L);
        entityBuilder.property("status", 5).id(6, 6134086346457093179L).flags(4);
        entityBuilder.entityDone();

        // UserConfig
        entityBuilder = modelBuilder.entity("UserConfig");
        entityBuilder.id(1, 6632993264065958965L).lastPropertyId(4, 932048313843755698L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6288674059211329146L).flags(129);
        entityBuilder.property("listenMusicCount", 5).id(2, 668139543386479068L).flags(4);
        entityBuilder.property("lastListenTime", 6).id(3, 3635793462905651103L).flags(4);
        entityBuilder.property("HiId", 9).id(4, 932048313843755698L).flags(8).indexId(1, 9141258957298875076L);
        entityBuilder.entityDone();

        // UserInfo
        entityBuilder = modelBuilder.entity("UserInfo");
        // Property ids here run up to 35 with gaps, and lastPropertyId names the top one, Avatar
        // at 35.
        entityBuilder.id(2, 3981747242890021659L).lastPropertyId(35, 4411369817379397381L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5585555660254666969L).flags(129);
        entityBuilder.property("OpenId", 9).id(2, 9058831266319574665L);
        entityBuilder.property("PkgName", 9).id(4, 8694952494347515404L);
        entityBuilder.property("Avatar", 9).id(35, 4411369817379397381L);
        entityBuilder.property("Sex", 9).id(13, 7337674380050870986L);
        entityBuilder.property("Phone", 9).id(14, 1913118328458516909L);
        entityBuilder.property("UserName", 9).id(26, 6115541650168142144L).flags(8).indexId(3, 5319935734412602830L);
        entityBuilder.property("Email", 9).id(18, 7143995856509386812L);
        entityBuilder.property("RefreshToken", 9).id(34, 8509019776675296244L);
        entityBuilder.property("BindPhone", 9).id(20, 7488317452156488970L);
        entityBuilder.property("BindEmail", 9).id(21, 4951191968482700332L);
        entityBuilder.property("BindFB", 9).id(22, 6702549576817972079L);
        entityBuilder.property("BindGP", 9).id(23, 3150531011576430751L);
        entityBuilder.property("Bio", 9).id(27, 4687185240249417939L);
        entityBuilder.property("LastReportActive", 6).id(24, 1506422439400270019L).flags(4);
        entityBuilder.property("LastUpdateTime", 6).id(25, 6247626953611164312L).flags(4);
        entityBuilder.property("NumOfVideos", 5).id(31, 1948926064105322226L).flags(4);
        entityBuilder.property("NumOfFollowers", 5).id(32, 6001000097120303682L).flags(4);
        entityBuilder.property("NumOfFollowing", 5).id(33, 3350841751609350970L).flags(4);
        entityBuilder.entityDone();

        // The encoded model returned here is what builder() passes to the BoxStoreBuilder
        // constructor.
        return modelBuilder.build();
    }
}
