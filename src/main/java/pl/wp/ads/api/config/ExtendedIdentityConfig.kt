/*
 * Collects extended identities grouped by source string and turns them into one Eids entry for
 * each distinct source.
 */
package pl.wp.ads.api.config

import model.AgentTypeValue
import model.EidSource
import model.EidUid
import model.Eids

public class ExtendedIdentityConfig {
    private val identitiesBySource = mutableMapOf<EidSource, MutableList<EidUid>>()

    public fun addIdentity(source: String, id: String, agentType: AgentType): ExtendedIdentityConfig {
        val key = EidSource(source)
        // The list is created and registered the first time a source appears, so later calls with
        // the same source add to it. Duplicate ids are kept.
        val eids = identitiesBySource[key] ?: mutableListOf<EidUid>().also {
            identitiesBySource[key] = it
        }
        eids.add(
            EidUid(
                id = id,
                agentType = AgentTypeValue(agentType.value),
            ),
        )
        return this
    }

    internal fun getEids(): List<Eids> {
        return identitiesBySource.map { (source, uids) -> Eids(source = source, uids = uids) }
    }
}
