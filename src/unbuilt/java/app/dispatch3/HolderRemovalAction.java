// HolderRemovalAction selector 0 (Yandex internals), cut from the built class of the same path (src/main/java); not compiled.
import yads.ok5;
            case 0:
                return ok5.a((ok5) holder, key);
