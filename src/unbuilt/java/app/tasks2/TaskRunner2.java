// TaskRunner2 selectors 2-4 (yads, Vungle internals), cut from app/tasks2/TaskRunner2.java; not compiled.
import yads.is5;
import yads.y56;
            case 2:
                is5.b(task);
                break;
            case 3:
                y56.a(task);
                break;
            case 4:
                com.vungle.ads.internal.util.y_2.b(task);
                break;
