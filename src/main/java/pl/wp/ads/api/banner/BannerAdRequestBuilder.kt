/*
 * Collects banner settings through chained setters and turns them into a BannerAdRequest whose
 * controller comes from Koin. build() packs the tag id, sizes, optional page view id provider,
 * refresh interval and a set of config readers into RequestParams. It then creates a request scope
 * holding those params and the listener adapter, plus an ad scope linked to it, and resolves the
 * controller from the ad scope. Each build() call creates two new scopes with generated ids, so
 * the built requests share no scoped state.
 */
package pl.wp.ads.api.banner

import adscope.AdRequestScope
import config.ConfigGetter
import configkeys.BooleanConfigKey
import configkeys.ConsentConfigKey
import configkeys.CurrencyConfigKey
import configkeys.HashedEmailConfigKey
import configkeys.PageViewIdConfigKey
import configkeys.SizesConfigKey
import configkeys.UserIdConfigKey
import consent.ReadConsent
import controller.BannerAdController
import di.KoinHolder
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.core.qualifier.TypeQualifier
import org.koin.mp.KoinPlatformTools
import org.koin.mp.generateId
import params.RequestParams
import pl.wp.ads.api.common.GetPageViewIdImpl
import pl.wp.ads.api.common.PageViewIdProvider
import refresh.RefreshInterval
import requestscope.BannerRequestScope
import values.ConsentValue
import values.CurrencyValue
import values.HashedEmailValue
import values.PageViewIdValue
import values.SizeValue
import values.UserIdValue
import values.ValueReader

public class BannerAdRequestBuilder {
    private var tagId: String? = null
    private var listener: BannerListener? = null
    private var pageViewIdProvider: PageViewIdProvider? = null
    private var refreshInterval: RefreshInterval? = null

    /**
     * Resolved lazily from Koin on first access, so a ConfigGetter must be registered before any
     * reader below is first read.
     */
    private val getConfig: ConfigGetter by KoinHolder.koin().inject()

    /**
     * Each reader looks up its config key when read() is called, not when build() runs, so it sees
     * the value current at that moment. Non-null casts throw if the stored value is null or of
     * another type.
     */
    private fun booleanConfigProvider(): ValueReader<Boolean> =
        ValueReader { getConfig.get(BooleanConfigKey.key) as Boolean }

    /**
     * The unchecked cast does not verify element types, so a wrong element type surfaces only when
     * an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sizesConfigProvider(): ValueReader<List<BannerSize>> =
        ValueReader { getConfig.get(SizesConfigKey.key) as List<BannerSize> }

    private fun pageViewIdConfigProvider(): ValueReader<PageViewIdValue> =
        ValueReader { getConfig.get(PageViewIdConfigKey.key) as PageViewIdValue }

    private fun getCurrency(): ValueReader<CurrencyValue> = object : ValueReader<CurrencyValue> {
        override fun read(): CurrencyValue {
            return getConfig.get(CurrencyConfigKey.key) as CurrencyValue
        }
    }

    private val readConsent: ReadConsent by KoinHolder.koin().inject()

    /**
     * Consent comes from the consent source's config on readConsent, not from getConfig, and may
     * be null.
     */
    private fun getConsent(): ValueReader<ConsentValue?> = object : ValueReader<ConsentValue?> {
        override fun read(): ConsentValue? {
            return readConsent.consentSource.config.get(ConsentConfigKey.key) as ConsentValue?
        }
    }

    private fun getUserId(): ValueReader<UserIdValue?> = object : ValueReader<UserIdValue?> {
        override fun read(): UserIdValue? {
            return getConfig.get(UserIdConfigKey.key) as UserIdValue?
        }
    }

    private fun getHashedEmail(): ValueReader<HashedEmailValue?> = object : ValueReader<HashedEmailValue?> {
        override fun read(): HashedEmailValue? {
            return getConfig.get(HashedEmailConfigKey.key) as HashedEmailValue?
        }
    }

    /**
     * Defaults to a single 300x250 size. size() replaces the list with one entry and sizes()
     * replaces it wholesale.
     */
    private var sizes: List<BannerSize> = listOf(BannerSize.Banner300x250)

    /**
     * Converts whole seconds to a Duration, so 30 becomes 30 seconds, then delegates.
     */
    public fun autoRefreshInterval(intervalInSeconds: Int): BannerAdRequestBuilder =
        autoRefreshInterval(interval = intervalInSeconds.toDuration(DurationUnit.SECONDS))

    public fun autoRefreshInterval(interval: Duration): BannerAdRequestBuilder {
        refreshInterval = RefreshInterval(interval)
        return this
    }

    /**
     * A missing tagId throws NoParameter with the message "Parameter tagId is not passed". All
     * other settings are optional.
     */
    public fun build(): BannerAdRequest {
        val scopedKoin = KoinHolder.koin()
        val scopeId = KoinPlatformTools.generateId()

        val params = RequestParams(
            tagId = tagId ?: throw NoParameter(TAG_ID_PARAMETER_NAME),
            sizes = sizes.map { SizeValue(it.height, it.width) },
            pageViewIdProvider = pageViewIdProvider?.let(::GetPageViewIdImpl),
            alsoLoadCurrency = getCurrency(),
            profileId = getUserId(),
            isEgmInTargeting = booleanConfigProvider(),
            pageViewId = pageViewIdConfigProvider(),
            consentReader = getConsent(),
            sizesConfig = sizesConfigProvider(),
            hashedEmail = getHashedEmail(),
            refreshInterval = refreshInterval
        )
        // If no listener was set, the adapter drops the load callbacks.
        val adListener = BannerListenerAdapter(listener)

        // Scope that holds the request parameters and the listener for the ad scope linked to it
        val scope = scopedKoin.scopeRegistry.createScope(scopeId, TypeQualifier(BannerRequestScope::class), null)
        // Declared in the request scope so that objects resolved through the linked ad scope can
        // get the params and the listener.
        scope.declare(params)
        scope.declare<AdLoadListener>(adListener)

        val adScopeId = KoinPlatformTools.generateId()
        val adScope = scopedKoin.scopeRegistry.createScope(adScopeId, TypeQualifier(AdRequestScope::class), null)

        // Linking must precede get, because the controller is created at get and resolves its
        // dependencies through the link.
        adScope.linkTo(scope)
        return BannerAdRequest(adController = adScope.get<BannerAdController>())
    }

    public fun listener(listener: BannerListener): BannerAdRequestBuilder {
        this.listener = listener
        return this
    }

    public fun pageViewIdProvider(provider: PageViewIdProvider): BannerAdRequestBuilder {
        pageViewIdProvider = provider
        return this
    }

    public fun size(size: BannerSize): BannerAdRequestBuilder {
        sizes = listOf(size)
        return this
    }

    public fun sizes(sizes: List<BannerSize>): BannerAdRequestBuilder {
        this.sizes = sizes
        return this
    }

    public fun tagId(tagId: String): BannerAdRequestBuilder {
        this.tagId = tagId
        return this
    }

    private companion object {
        private const val TAG_ID_PARAMETER_NAME = "tagId"
    }
}
