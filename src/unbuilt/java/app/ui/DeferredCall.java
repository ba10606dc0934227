// DeferredCall kinds 2 and 3 (Yandex internals), 4 and its constructor (Firebase Crashlytics log writer), cut from app/ui/DeferredCall.java; not compiled.
import bb.a_2;
import yads.f36;
import yads.l92;
    /**
     * Its parameter types differ from the other two constructors, so it sets kind 4 itself for the
     * default branch below.
     */
    public DeferredCall(z6.o_2 first, long delayMillis, String second) {
        this.kind = 4;
        this.first = first;
        this.delayMillis = delayMillis;
        this.second = second;
    }
            case 2:
                ((f36) this.first).a(this.second, this.delayMillis);
                break;
            case 3:
                l92.a(this.delayMillis, (a_2) this.first, (a_2) this.second);
                break;
            /**
             * Reached by any kind no earlier case matches, so first must be a z6.o_2 and second a
             * String.
             */
            default:
                z6.o_2 owner = (z6.o_2) this.first;
                String message = (String) this.second;
                z6.k_2 controller = owner.g;
                z6.q_2 handler = controller.n;
                /**
                 * Writes the message with the long only when handler is null or handler.e.get() is
                 * false.
                 */
                if (handler == null || !handler.e.get()) {
                    ((b7.c_2) controller.i_2.d).d(this.delayMillis, message);
                }
                break;
