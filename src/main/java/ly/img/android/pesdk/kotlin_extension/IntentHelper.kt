package ly.img.android.pesdk.kotlin_extension

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KClass

/**
 * Reads and writes intent extras by the value's class: Parcelable values as parcelables, all other
 * values (enums, strings, numbers) as serializables.
 */
object IntentHelper {
    fun read(intent: Intent, key: String, type: KClass<*>): Any? =
        if (Parcelable::class.java.isAssignableFrom(type.java)) {
            intent.getParcelableExtra<Parcelable>(key)
        } else {
            intent.getSerializableExtra(key)
        }

    fun write(intent: Intent, key: String, type: KClass<*>, value: Any?) {
        if (Parcelable::class.java.isAssignableFrom(type.java)) {
            intent.putExtra(key, value as Parcelable?)
        } else {
            intent.putExtra(key, value as Serializable?)
        }
    }
}
