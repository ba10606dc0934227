// SDK-only case cut from app.dispatch3.NamedThreadFactory (built at src/main/java/app/dispatch3/NamedThreadFactory.java); not compiled.
import yads.vt5;

            case 0:
                return vt5.a(
                        this.name, this.daemon, runnable);
