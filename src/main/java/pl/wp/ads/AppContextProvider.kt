/*
 * Uses the ContentProvider's onCreate, which Android runs while the app process starts, to put one
 * AppDependencies instance built from the provider's context into the Koin container held by
 * KoinHolder. A root-scope bean definition whose factory lambda returns that prebuilt object is
 * wrapped in a single-instance factory and saved under its type keys. Later Koin lookups of
 * AppDependencies then resolve to that same object.
 */
package pl.wp.ads

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import dependencies.AppDependencies
import di.KoinHolder
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.ext.getFullName

class AppContextProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val koin = KoinHolder.koin()
        // The !! throws NullPointerException if no context is attached.
        val appDependencies = AppDependencies(context!!)

        // Registers the instance as a single in Koin's root scope, overriding earlier mappings
        val instanceRegistry = koin.instanceRegistry
        val definition = BeanDefinition(
            instanceRegistry._koin.scopeRegistry.rootScope.scopeQualifier,
            AppDependencies::class,
            null,
            { appDependencies },
            Kind.Scoped,
            emptyList(),
        )
        val factory = SingleInstanceFactory(definition)
        // The key joins the full type name, the qualifier value and the scope qualifier with
        // colons. With no qualifier the middle part is empty, giving "<full AppDependencies
        // name>::<root scope qualifier>".
        val primaryKey = "${definition.primaryType.getFullName()}:${definition.qualifier?.value ?: ""}:${definition.scopeQualifier}"
        instanceRegistry.saveMapping(true, primaryKey, factory)
        // Each secondary type gets its own key pointing at the same factory, so a lookup by any of
        // them yields the one instance.
        for (secondaryType in definition.secondaryTypes) {
            val secondaryKey = "${secondaryType.getFullName()}:${definition.qualifier?.value ?: ""}:${definition.scopeQualifier}"
            instanceRegistry.saveMapping(true, secondaryKey, factory)
        }

        return true
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw NotImplementedError()
    override fun getType(uri: Uri): String? = throw NotImplementedError()
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw NotImplementedError()
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = throw NotImplementedError()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw NotImplementedError()
}
