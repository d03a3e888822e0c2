package org.jetbrains.kotlin.tooling.core

import java.util.Optional
import kotlin.DeprecationLevel
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * ### ⚠️ This API is deprecated and scheduled for removal in Kotlin 2.3
 *
 * ExtrasProperty that also extends [ReadOnlyProperty] to `thisRef` of type [HasMutableExtras].
 * The value created by [factory] is stored wrapped in an [Optional], so a `null` result is kept as well.
 *
 * @param Receiver Type of the holder of the Extras. The receiver must know its [Extras] to properly read/write the value.
 * @param Type Type of the data that is stored in the respective [Extras]
 * */
@Deprecated("Scheduled for removal in Kotlin 2.3", level = DeprecationLevel.ERROR)
public interface NullableExtrasLazyProperty<in Receiver : HasMutableExtras, out Type : Any> : ExtrasProperty<Optional<Type>>,
    ReadOnlyProperty<Receiver, Type?> {

    /**
     * Returned result will be stored in [MutableExtras]
     * */
    public val factory: (thisRef: Receiver) -> Type?

    public override fun getValue(thisRef: Receiver, property: KProperty<*>): Type? {
        val store = thisRef.extras

        // Wrapping in Optional lets a null factory result be stored too, so the factory runs once
        // per extras even when it returns null. Only a missing key triggers it.
        @Suppress("UNCHECKED_CAST")
        val value = (store[key] as Optional<Type>?) ?: Optional.ofNullable(factory(thisRef)).also {
            store[key] = it
        }
        // An empty Optional turns back into null for the caller.
        return if (value.isPresent) {
            value.get()
        } else {
            null
        }
    }
}
