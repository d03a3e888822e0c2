/*
 * Collects a required tag id and optional listener, page-view id provider and capping settings
 * through chained setters. build() turns them into InterstitialAdParams, creates a request scope
 * and a linked engine scope, and resolves the request's use cases from the engine scope. Most
 * params are lambdas, so config and consent are read each time the engine calls them, not once at
 * build time. If tagId() was never called, build() throws NoParameter.
 */
package pl.wp.ads.api.interstitial

import adevents.AdEventListener
import capping.CappingConfig
import capping.CappingLimit
import capping.NoCappingLimit
import config.ConfigProvider
import configkey.ConfigKeyConfigList
import configkey.ConfigKeyConfigObject
import configkey.ConfigKeyConsent
import configkey.ConfigKeyCurrency
import configkey.ConfigKeyEnabled
import configkey.ConfigKeyHashedEmail
import configkey.ConfigKeyUserId
import consent.ConsentProvider
import di.InterstitialRequestScope
import engine.AdEngineScope
import injection.KoinHolder
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import model.ConsentValue
import model.CurrencyValue
import model.HashedEmailValue
import model.TagId
import model.UserIdValue
import model.ValueReader
import org.koin.core.qualifier.TypeQualifier
import pl.wp.ads.api.common.GetPageViewIdImpl
import pl.wp.ads.api.common.PageViewIdProvider
import usecase.InterstitialAdParams

class InterstitialAdRequestBuilder {
    private var tagId: TagId? = null
    private var listener: InterstitialListener? = null
    private var pageViewIdProvider: PageViewIdProvider? = null
    private var cappingConfig: CappingConfig? = null

    /**
     * These are lazy Koin injections, resolved on first access. That first access happens inside
     * the supplier lambdas, not when the builder is constructed.
     */
    private val getConfig: ConfigProvider by KoinHolder.koin().inject()
    private val readConsent: ConsentProvider by KoinHolder.koin().inject()

    fun build(): InterstitialAdRequest {
        val koin = KoinHolder.koin()
        val tagId = tagId ?: throw NoParameter("tagId")

        // Each reader runs on every call, so config changes made after build() are still seen. A
        // missing optional value yields null.
        val params = InterstitialAdParams(
            tagId = tagId,
            pageViewIdSupplier = pageViewIdProvider?.let(::GetPageViewIdImpl),
            currencySupplier = { CurrencyValue(getConfig.get(ConfigKeyCurrency).value) },
            userIdReader = {
                val userId = getConfig.get(ConfigKeyUserId)?.value
                if (userId != null) UserIdValue(userId) else null
            },
            enabledFlagSupplier = enabledFlagSupplier(),
            configObjectSupplier = configObjectSupplier(),
            consentReader = {
                val consent = readConsent.repository.config.get(ConfigKeyConsent)?.value
                if (consent != null) ConsentValue(value = consent) else null
            },
            configListSupplier = configListSupplier(),
            hashedEmailReader = {
                val hashedEmail = getConfig.get(ConfigKeyHashedEmail)?.value
                if (hashedEmail != null) HashedEmailValue(value = hashedEmail) else null
            },
            cappingConfig = cappingConfig ?: CappingConfig(
                capping = NoCappingLimit,
                cappingTimeWindow = 1.hours,
                minCappingIntervalBetweenImpressions = 30.seconds
            ),
        )

        val listenerAdapter = InterstitialListenerAdapter(listener)

        // The request scope holds the params and the listener; the engine scope is linked to it
        val requestScope = koin.createScope<InterstitialRequestScope>()
        requestScope.declare(params)
        requestScope.declare<AdEventListener>(listenerAdapter)
        // Linking lets lookups in the engine scope fall back to the request scope, so engine
        // components can resolve the params and listener declared above.
        val engineScope = koin.createScope<AdEngineScope>()
        engineScope.linkTo(requestScope)
        val engineScopeId = engineScope.id
        // The engine scope id is declared under an InterstitialRequestScope type qualifier, which
        // keeps it apart from any other String definition.
        requestScope.declare(engineScopeId, TypeQualifier(InterstitialRequestScope::class))

        // Every build() creates fresh scopes, so each request gets its own engine components.
        return InterstitialAdRequest(
            showInterstitialAd = engineScope.get(),
            loadInterstitialAd = engineScope.get(),
            adController = engineScope.get(),
            bindEngineEventsToInterstitialListener = engineScope.get(),
        )
    }

    /**
     * Seconds overload. For example, capping(3, 3600, 60) allows at most 3 impressions per hour,
     * at least 60 seconds apart.
     */
    fun capping(
        maxImpressions: Int,
        timeWindowInSeconds: Int,
        minIntervalInSeconds: Int,
    ): InterstitialAdRequestBuilder = capping(
        maxImpressions = maxImpressions,
        timeWindow = timeWindowInSeconds.seconds,
        minInterval = minIntervalInSeconds.seconds,
    )

    fun capping(
        maxImpressions: Int = -1,
        timeWindow: Duration = 1.hours,
        minInterval: Duration = 30.seconds,
    ): InterstitialAdRequestBuilder = apply {
        // Any negative maxImpressions means no limit. Zero still becomes CappingLimit(0).
        this.cappingConfig = CappingConfig(
            capping = if (maxImpressions < 0) NoCappingLimit else CappingLimit(maxImpressions),
            cappingTimeWindow = timeWindow,
            minCappingIntervalBetweenImpressions = minInterval,
        )
    }

    /**
     * Each setter returns the builder for chaining. Calling one again replaces the earlier value.
     */
    fun listener(listener: InterstitialListener) = apply { this.listener = listener }
    fun tagId(tagId: String) = apply { this.tagId = TagId(tagId) }
    fun pageViewIdProvider(provider: PageViewIdProvider) = apply { this.pageViewIdProvider = provider }

    /**
     * The flag is read from config again every time the reader is invoked.
     */
    private fun enabledFlagSupplier() = ValueReader { getConfig.get(ConfigKeyEnabled) }

    private fun configListSupplier() = ValueReader { getConfig.get(ConfigKeyConfigList) }

    private fun configObjectSupplier() = ValueReader { getConfig.get(ConfigKeyConfigObject) }
}
