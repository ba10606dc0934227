package app.xray

/** What a delay test through the core gives: DelayedSuccess or StartFailure. */
abstract class StartOutcome
