package app.ui

/**
 * A connect the user asked for, while the screen prepares it (TunnelStatus): the recovery request
 * that the service will be handed.
 */
class UiAction(val requestId: String)
