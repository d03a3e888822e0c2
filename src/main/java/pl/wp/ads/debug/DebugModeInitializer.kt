/*
 * Content provider used only for its creation hook. When the provider is created, it registers an
 * activity lifecycle tracker on the Application and launches startDebugMode in its own coroutine
 * scope. The two trackers are injected lazily from the Koin container in KoinHolder. The scope's
 * context comes from InitDependencies. None of the data methods serve data; each one throws
 * NotImplementedError.
 */
package pl.wp.ads.debug

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import debugmode.ActivityLifecycleTracker
import debugmode.RootScopeRepository
import debugmode.startDebugMode

import initialization.InitDependencies

import di.KoinHolder

class DebugModeInitializer : ContentProvider() {
    private val rootScopeRepository: RootScopeRepository by KoinHolder.koin().inject()

    private val activityLifecycleTracker: ActivityLifecycleTracker by KoinHolder.koin().inject()

    /**
     * Built when the provider is constructed, so InitDependencies is resolved from Koin at that
     * point, before onCreate runs. The SupervisorJob keeps one failed child from cancelling the
     * scope.
     */
    @Suppress("InjectDispatcher")
    private val initScope = CoroutineScope(
        SupervisorJob() + KoinHolder.koin().inject<InitDependencies>().value.context
    )

    override fun onCreate(): Boolean {
        try {
            // If the provider has no context yet, tracker registration is skipped but debug mode
            // is still launched.
            context?.applicationContext?.let { applicationContext ->
                (applicationContext as Application).registerActivityLifecycleCallbacks(
                    activityLifecycleTracker
                )
            }

            initScope.launch { startDebugMode() }
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }

        // Reports the provider as loaded even when setup threw.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = throw NotImplementedError()

    override fun getType(uri: Uri): String? = throw NotImplementedError()

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw NotImplementedError()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw NotImplementedError()

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw NotImplementedError()
}
