// InitCallbackAction default mode (Yandex internals), cut from the built class of the same path (src/main/java); not compiled.
import yads.gt1;
import yads.it1;
            default: {
                return gt1.a((it1)owner, token);
            }
