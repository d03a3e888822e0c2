package org.jetbrains.kotlin.tooling.core

import kotlin.DeprecationLevel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * ### ⚠️ This API is deprecated and scheduled for removal in Kotlin 2.3
 *
 * ExtrasProperty that also extends [ReadWriteProperty] to `thisRef` of type [HasMutableExtras].
 *
 * @param Type Type of the data that is stored in the respective [Extras]
 * */
@Deprecated("Scheduled for removal in Kotlin 2.3", level = DeprecationLevel.ERROR)
public interface ExtrasFactoryProperty<Type : Any> : ExtrasProperty<Type>, ReadWriteProperty<HasMutableExtras, Type> {

    /**
     * If no previous value is found, it calls [factory] to get new value,
     * stores and returns it
     * */
    public val factory: () -> Type

    override fun getValue(thisRef: HasMutableExtras, property: KProperty<*>): Type {
        val store = thisRef.extras

        // A stored value is returned as is. The factory runs only when the key holds nothing, and
        // its result is stored so later reads on the same extras reuse it.
        @Suppress("UNCHECKED_CAST")
        return (store[key] as Type?) ?: factory().also {
            store[key] = it
        }
    }

    override fun setValue(thisRef: HasMutableExtras, property: KProperty<*>, value: Type) {
        thisRef.extras[key] = value
    }
}
