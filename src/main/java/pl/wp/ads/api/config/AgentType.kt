package pl.wp.ads.api.config

/**
 * Agent type (note: value: Int, not as [AgentTypeValue])
 */
public data class AgentType(public val value: Int) {
    /**
     * Preset values only; any other Int can still be passed to the constructor.
     */
    public companion object {
        public val deviceId: AgentType = AgentType(1)
        public val inAppId: AgentType = AgentType(2)
        public val personId: AgentType = AgentType(3)
    }
}
