package works.vlog.db.pojo.video

/**
 * 标记接口
 */
interface Items {
}
