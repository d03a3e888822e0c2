package pl.wp.ads.api.nativead

import config.ConfigReader
import configkeys.ConsentKey
import configkeys.ControllerKey
import configkeys.CurrencyKey
import configkeys.FlagKey
import configkeys.HashedEmailKey
import configkeys.ListKey
import configkeys.SettingsKey
import configkeys.UserIdKey
import consent.ConsentReader
import domain.DomainAssets
import domain.NativeAdParams
import injection.KoinHolder
import nativescope.NativeAdScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.mp.KoinPlatformTools
import org.koin.mp.generateId
import pl.wp.ads.api.common.GetPageViewIdImpl
import pl.wp.ads.api.common.PageViewIdProvider
import refresh.RefreshInterval
import scopes.AdRequestScope
import values.ConsentValue
import values.ControllerValue
import values.CurrencyValue
import values.HashedEmailValue
import values.Provider
import values.SettingsValue
import values.UserIdValue
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Setters return this for chaining. build() requires tagId and assets, and the other fields may
 * stay null.
 */
class NativeAdRequestBuilder {
    private var tagId: String? = null
    private var assets: DomainAssets? = null
    private var listener: NativeListener? = null
    private var pageViewIdProvider: PageViewIdProvider? = null
    private var refreshInterval: RefreshInterval? = null

    /**
     * Both readers are resolved lazily from Koin on first use, which happens when a provider is
     * read.
     */
    private val getConfig: ConfigReader by KoinHolder.koin().inject()
    private val readConsent: ConsentReader by KoinHolder.koin().inject()

    /**
     * Tag id to be passed with the request.
     */
    fun tagId(tagId: String) = this.also {
        this.tagId = tagId
    }

    /**
     * [Assets] to be requested, stored as the internal [DomainAssets] model.
     */
    fun assets(assets: Assets) = this.also {
        // Converted when set, and a repeated call replaces the earlier value.
        this.assets = assets.toDomainModel()
    }

    /**
     * [NativeListener] instance to be notified of ad serving events.
     */
    fun listener(listener: NativeListener) = this.also {
        this.listener = listener
    }

    /**
     * [PageViewIdProvider] instance to fetch pageViewId for this request.
     */
    fun pageViewIdProvider(provider: PageViewIdProvider) = this.also {
        this.pageViewIdProvider = provider
    }

    /**
     * Period of time after which the ad will be automatically refreshed.
     *
     * @param interval Period of time.
     */
    fun autoRefreshInterval(interval: Duration) = this.also {
        // Either overload overwrites the previous interval. For example, 30 seconds becomes a
        // Duration of 30s.
        refreshInterval = RefreshInterval(interval)
    }

    /**
     * Period of time in seconds after which the ad will be automatically refreshed.
     *
     * @param intervalInSeconds Chosen period of time in seconds.
     */
    fun autoRefreshInterval(intervalInSeconds: Int): NativeAdRequestBuilder =
        autoRefreshInterval(intervalInSeconds.toDuration(DurationUnit.SECONDS))

    /**
     * Required method that builds and allows starting ad serving.
     */
    fun build(): NativeAdRequest {
        val koin = KoinHolder.koin()
        // Assets is checked before tagId, so when both are missing NoParameter names assets.
        val notNullAssets = assets ?: throw NoParameter("assets")
        val notNullTagId = tagId ?: throw NoParameter("tagId")

        val staticNativeAdParams = NativeAdParams(
            tagId = notNullTagId,
            pageViewIdProvider = this@NativeAdRequestBuilder.pageViewIdProvider?.let { GetPageViewIdImpl(it) },
            assets = notNullAssets,
            currencyProvider = Provider {
                // The cast is to a non-null type, so a missing currency config throws when the
                // provider is read, not during build().
                CurrencyValue((getConfig.read(CurrencyKey.CurrencyProviderProperty) as CurrencyValue).value)
            },
            userIdProvider = Provider {
                (getConfig.read(UserIdKey.UserIdProviderProperty) as UserIdValue?)?.value?.let(::UserIdValue)
            },
            debugProvider = flagProvider(),
            settingsProvider = settingsProvider(),
            consentProvider = Provider {
                (readConsent.repository.storage.read(ConsentKey.Accessor) as ConsentValue?)?.value?.let(::ConsentValue)
            },
            mediaTypeProvider = listProvider(),
            controllerNameProvider = controllerProvider(),
            hashedEmailProvider = Provider {
                (getConfig.read(HashedEmailKey.HashedEmailProviderProperty) as HashedEmailValue?)?.value?.let(
                    ::HashedEmailValue,
                )
            },
            refreshInterval = refreshInterval,
        )
        // The listener may be null, and the adapter is created either way.
        val listenerAdapter = NativeListenerAdapter(listener)

        // Request scope holds the params and listener of this request; the controller scope resolves from it.
        val requestScope = koin.createScope(KoinPlatformTools.generateId(), TypeQualifier(AdRequestScope::class))
        // Params and adapter are declared only in this fresh scope, so every build() gets its own
        // instances.
        requestScope.declare(staticNativeAdParams)
        requestScope.declare(listenerAdapter)
        // Each build() creates a new controller scope with a generated id, and neither scope is
        // closed here.
        val controllerScope = koin.createScope(KoinPlatformTools.generateId(), TypeQualifier(NativeAdScope::class))
        // The link must come before get() so the controller can resolve the params and adapter
        // declared above.
        controllerScope.linkTo(requestScope)
        return NativeAdRequest(
            adController = controllerScope.get(),
        )
    }

    // Providers below read the current config value on each call.
    private fun controllerProvider(): Provider<ControllerValue> = Provider {
        // These casts are non-null, so a missing or differently typed config value throws each
        // time the provider is invoked.
        getConfig.read(ControllerKey.ControllerProviderProperty) as ControllerValue
    }

    private fun flagProvider(): Provider<Boolean> = Provider {
        getConfig.read(FlagKey.FlagProviderProperty) as Boolean
    }

    private fun listProvider(): Provider<List<*>> = Provider {
        getConfig.read(ListKey.ListProviderProperty) as List<*>
    }

    private fun settingsProvider(): Provider<SettingsValue> = Provider {
        getConfig.read(SettingsKey.SettingsProviderProperty) as SettingsValue
    }
}
