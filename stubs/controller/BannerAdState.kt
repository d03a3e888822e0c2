// Stand-in for the WP ad SDK's banner states (an ad service, not here).
package controller

public sealed interface BannerAdState

public object BannerAdStateNotLoaded : BannerAdState

public object BannerAdStateLoaded : BannerAdState
