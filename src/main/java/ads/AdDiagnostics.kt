package ads

/** The ad SDKs whose debug events the controller logs (debug builds only). */
object AdDiagnostics {
    val trackedUnits: Set<String> = setOf("YandexMobileAdsManip", "AdMobManip", "LiftoffManip", "BigoAdsManip")
}
