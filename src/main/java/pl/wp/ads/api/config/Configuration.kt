/*
 * Reads the current SDK settings and consent string for public callers. Each getter reads one key
 * and unwraps the core wrapper type into a plain value or an API enum. Nullable getters pass
 * through a null result from the reader.
 */
package pl.wp.ads.api.config

import keys.ColorSchemaKey
import keys.ConsentStringKey
import keys.CreationLoadingTimeoutKey
import keys.CurrencyKey
import keys.DoNotTrackKey
import keys.FlavorKey
import keys.HashedUserEmailKey
import keys.UserIdKey
import keys.YearOfBirthKey
import settings.SettingsReader
import consent.ConsentReader
import di.KoinHolder
import kotlin.time.Duration

public class Configuration {
    /**
     * The reader is looked up from the container on the first getter call, not when the object is
     * built.
     */
    private val settings: Lazy<SettingsReader> = KoinHolder.koin().inject()
    private val consents: Lazy<ConsentReader> = KoinHolder.koin().inject()

    public fun getFlavor(): SdkFlavor {
        return settings.value.get(FlavorKey).toApiSdkFlavor()
    }

    public fun getDoNotTrack(): Boolean {
        return settings.value.get(DoNotTrackKey)
    }

    public fun getCreationLoadingTimeout(): Duration {
        return settings.value.get(CreationLoadingTimeoutKey)
    }

    public fun getHashedUserEmail(): String? {
        return settings.value.get(HashedUserEmailKey)?.value
    }

    public fun getUserId(): String? {
        return settings.value.get(UserIdKey)?.value
    }

    public fun getColorSchema(): ColorSchema {
        return settings.value.get(ColorSchemaKey).toApiColorSchema()
    }

    /**
     * The consent string comes from the separate consent store rather than from the settings
     * reader.
     */
    public fun getConsentString(): String? {
        return consents.value.store.reader.get(ConsentStringKey)?.value
    }

    public fun getCurrency(): String {
        return settings.value.get(CurrencyKey).value
    }

    public fun getYearOfBirth(): Int? {
        return settings.value.get(YearOfBirthKey)?.value
    }
}
