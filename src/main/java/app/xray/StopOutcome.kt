package app.xray

/** What a state probe through the core gives: SuccessWithBody or StopFailure. */
abstract class StopOutcome
