package app.tasks2;

/**
 * What a connectivity check gives: ProbeSuccess or Failure.
 */
public abstract class VpnResult {
}
