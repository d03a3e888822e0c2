package pl.wp.ads.api.nativead

import domain.DomainAsset
import domain.DomainAssets
import domain.DomainData
import domain.DomainImage
import domain.DomainTitle

data class Assets(
    val items: List<Asset>,
)

/**
 * Extension method that converts a public [Assets] model to an internal one in [DomainAssets]
 * used by data and domain layers.
 * @return [DomainAssets] representation.
 */
fun Assets.toDomainModel(): DomainAssets {
    // Produces one DomainAsset per asset in the same order; a null title, img or data stays null.
    val domainItems = items.map { asset ->
        DomainAsset(
            id = asset.id,
            required = asset.required,
            title = asset.title?.let { DomainTitle(len = it.len) },
            image = asset.img?.let {
                // The short field names map to full ones: w to width, wMin to minWidth, h to
                // height, hMin to minHeight.
                DomainImage(
                    type = it.type,
                    width = it.w,
                    minWidth = it.wMin,
                    height = it.h,
                    minHeight = it.hMin,
                    mimes = it.mimes,
                )
            },
            data = asset.data?.let { DomainData(type = it.type, len = it.len) },
        )
    }
    return DomainAssets(
        items = domainItems,
    )
}
