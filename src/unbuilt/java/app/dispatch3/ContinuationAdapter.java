// ContinuationAdapter kinds 0, 1, 3 and default (SDK and coroutine internals), cut from the built class of the same path (src/main/java); not compiled.
import coroutines.sync.Gate;
import coroutines.sync.Signal;
import coroutines.sync.SyncState;
import functions.Function;
import yads.az2;
import yads.co3;
import yads.tp3;
import yads.yn3;
            /**
             * Kind 0 resolves the first argument with the stored handler through az2.a, passing
             * null and the third argument as options.
             */
            case 0:
                az2 responseHandler = (az2) this.target;
                yn3 responseData = (yn3) obj;
                tp3 resolvedResult = null;
                /**
                 * A non-null second argument skips resolution and only traces, so this branch then
                 * returns null.
                 */
                if (obj2 == null) {
                    co3 resolveOptions = (co3) obj3;
                    resolvedResult = az2.a(responseHandler, responseData, null, resolveOptions);
                } else {
                    Tracer.trace();
                }
                return resolvedResult;
            /**
             * Kind 1 passes the first argument, cast to Throwable, to the stored function.
             */
            case 1:
                ((Function) this.target).invoke((Throwable) obj);
                return Unit.INSTANCE;
            case 3:
                SyncState syncState = (SyncState) this.target;
                /**
                 * The field behind STATE_UPDATER is cleared before release(null) runs.
                 */
                SyncState.STATE_UPDATER.set(syncState, null);
                syncState.release(null);
                return Unit.INSTANCE;
            /**
             * Remaining kinds treat the target as a Gate and open it.
             */
            default:
                ((Gate) this.target).open();
                return Unit.INSTANCE;
    /**
     * Always sets kind 3, so instances built here take the release branch.
     */
    public ContinuationAdapter(SyncState syncState, Signal signal) {
        this.kind = 3;
        this.target = syncState;
    }
