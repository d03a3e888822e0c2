/*
 * Fluent writer for SDK settings and consent, where every method returns the same instance so that
 * calls can be chained. Raw public values are wrapped into core model types before they are
 * stored. Passing null removes the key through the matching clearer instead of writing a value.
 * The four collaborators are resolved lazily from the shared container, so each is only looked up
 * when a method first needs it.
 */
package pl.wp.ads.api.config

import keys.ColorSchemaKey
import keys.ConsentStringKey
import keys.CreationLoadingTimeoutKey
import keys.CurrencyKey
import keys.DoNotTrackKey
import keys.ExtendedIdentityKey
import keys.FlavorKey
import keys.HashedUserEmailKey
import keys.UserIdKey
import keys.YearOfBirthKey
import settings.SettingsClearer
import settings.SettingsEditor
import consent.ConsentClearer
import consent.ConsentEditor
import model.ConsentString
import model.CoreCurrency
import model.CoreUserId
import model.CoreYearOfBirth
import model.HashedUserEmail
import di.KoinHolder
import kotlin.time.Duration

public class Configurator {
    private val settingsEditor: Lazy<SettingsEditor> = KoinHolder.koin().inject()
    private val settingsClearer: Lazy<SettingsClearer> = KoinHolder.koin().inject()
    private val consentEditor: Lazy<ConsentEditor> = KoinHolder.koin().inject()
    private val consentClearer: Lazy<ConsentClearer> = KoinHolder.koin().inject()

    public fun flavor(flavor: SdkFlavor): Configurator {
        settingsEditor.value.put(FlavorKey, flavor.mapToDomain())
        return this
    }

    public fun doNotTrack(value: Boolean): Configurator {
        settingsEditor.value.put(DoNotTrackKey, value)
        return this
    }

    public fun hashedUserEmail(hashedUserEmailValue: String?): Configurator {
        // A null value clears the stored email, so later reads through Configuration return null.
        if (hashedUserEmailValue == null) {
            settingsClearer.value.remove(HashedUserEmailKey)
            return this
        }
        settingsEditor.value.put(HashedUserEmailKey, HashedUserEmail(hashedUserEmailValue))
        return this
    }

    public fun userId(userIdValue: String?): Configurator {
        if (userIdValue == null) {
            settingsClearer.value.remove(UserIdKey)
            return this
        }
        settingsEditor.value.put(UserIdKey, CoreUserId(userIdValue))
        return this
    }

    public fun colorSchema(colorSchema: ColorSchema?): Configurator {
        if (colorSchema == null) {
            settingsClearer.value.remove(ColorSchemaKey)
            return this
        }
        settingsEditor.value.put(ColorSchemaKey, colorSchema.toCoreColorSchema())
        return this
    }

    public fun creationLoadingTimeout(timeout: Duration?): Configurator {
        if (timeout == null) {
            settingsClearer.value.remove(CreationLoadingTimeoutKey)
            return this
        }
        settingsEditor.value.put(CreationLoadingTimeoutKey, timeout)
        return this
    }

    /**
     * Consent uses its own store. The clearer and the writer reach it through separate nested
     * objects.
     */
    public fun consentString(consentStringValue: String?): Configurator {
        if (consentStringValue == null) {
            consentClearer.value.store.clearer.remove(ConsentStringKey)
            return this
        }
        val editor = consentEditor.value
        // The value is stored first and the listener is told second, and the listener gets the raw
        // string. Clearing the consent on the null path does not notify the listener.
        editor.consentWriter.editor.put(ConsentStringKey, ConsentString(consentStringValue))
        editor.listener.update(consentStringValue)
        return this
    }

    /**
     * Currency is not nullable and has no clearing path; each call overwrites the previous value.
     */
    public fun currency(currencyValue: String): Configurator {
        settingsEditor.value.put(CurrencyKey, CoreCurrency(currencyValue))
        return this
    }

    public fun extendedIdentityConfig(config: ExtendedIdentityConfig?): Configurator {
        if (config == null) {
            settingsClearer.value.remove(ExtendedIdentityKey)
            return this
        }
        // The config is turned into its per-source Eids list at the moment of this call.
        // Identities added to the config under new sources later are not in what is stored.
        settingsEditor.value.put(ExtendedIdentityKey, config.getEids())
        return this
    }

    public fun yearOfBirth(yearOfBirth: Int?): Configurator {
        if (yearOfBirth == null) {
            settingsClearer.value.remove(YearOfBirthKey)
            return this
        }

        settingsEditor.value.put(YearOfBirthKey, CoreYearOfBirth(yearOfBirth))
        return this
    }
}
