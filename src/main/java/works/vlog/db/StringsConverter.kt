/*
 * Converts entity properties to and from JSON strings with Gson.
 */
package works.vlog.db

import com.google.gson.Gson
import io.objectbox.converter.PropertyConverter
import works.vlog.getGenericType

open class StringsConverter<T> : PropertyConverter<T, String> {
    override fun convertToDatabaseValue(entityProperty: T): String {
        return Gson().toJson(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): T {
        // The type comes from javaClass, the runtime subclass, since T is erased; use a concrete
        // subclass.
        return Gson().fromJson(databaseValue, getGenericType(javaClass))
    }

}
