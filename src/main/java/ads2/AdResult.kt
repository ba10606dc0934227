package ads2

/** Outcome of an SDK interstitial load: [AdSuccess] with the ad, or [LoadFailure]. */
interface AdResult
