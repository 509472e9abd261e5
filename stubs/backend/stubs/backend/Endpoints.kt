package stubs.backend

/** The endpoints of the app's API interfaces; each data area registers its own here. */
internal object Endpoints {
    fun install(backend: StubBackend) {
        SportsEndpoints.install(backend)
        FeedEndpoints.install(backend)
        UpdateEndpoints.install(backend)
        RewardsEndpoints.install(backend)
        MeEndpoints.install(backend)
        DetailEndpoints.install(backend)
        HomeEndpoints.install(backend)
        ShopEndpoints.install(backend)
        ShortsEndpoints.install(backend)
        PlayEndpoints.install(backend)
    }
}
