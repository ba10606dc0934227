package ads;

import lang.PendingReviewRating;

/**
 * A mutable holder whose two fields stay null until assigned.
 */
public final class LoadedConfig {

    public PendingReviewRating body;

    public SourceCompletionCallback meta;
}
