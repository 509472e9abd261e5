package stubs.backend

/**
 * The rewards center from the data file's "rewards" section: the user's points, the lottery state
 * and the skus; a redeem is refused without enough points and otherwise takes the sku's price off.
 */
internal object RewardsEndpoints {
    fun install(backend: StubBackend) {
        val rewards = backend.data.getAsJsonObject("rewards") ?: return
        val skus = rewards.getAsJsonArray("skus").map { it.asJsonObject }
        var points = rewards.get("point").asInt
        val lock = Any()

        backend.route("/rewards/center") {
            synchronized(lock) {
                mapOf("user" to mapOf("point" to points), "lottery" to rewards.get("lottery"),
                    "payType" to rewards.get("payType").asString, "skus" to skus)
            }
        }
        backend.route("/rewards/redeem") { req ->
            val id = req.body?.get("skuId")?.asString ?: throw IllegalArgumentException("skuId required")
            val sku = skus.firstOrNull { it.get("skuId").asString == id } ?: throw IllegalArgumentException("no sku $id")
            synchronized(lock) {
                val price = sku.get("price").asInt
                require(points >= price) { "Not enough points" }
                points -= price
                mapOf("point" to points)
            }
        }
    }
}
