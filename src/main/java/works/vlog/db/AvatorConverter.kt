/*
 * Stores Avatar properties as JSON strings through the generic Gson converter.
 */
package works.vlog.db

import works.vlog.db.pojo.Avatar

class AvatorConverter : StringsConverter<Avatar>()
