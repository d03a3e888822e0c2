/*
 * Exposes the provider's current page view id as a callable object.
 */
package pl.wp.ads.api.common

internal class GetPageViewIdImpl(private val pageViewIdProvider: PageViewIdProvider) {
    operator fun invoke(): String {
        return pageViewIdProvider.getCurrentPageViewId()
    }
}
