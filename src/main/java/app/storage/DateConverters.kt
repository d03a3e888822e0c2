/*
 * Room type converters that store a Date as its epoch-millisecond Long and read it back, passing
 * null through unchanged.
 */
package app.storage

import androidx.room.TypeConverter
import java.util.Date

class DateConverters {

    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time
}
