// InitializationCallback's Yandex-internal constructor and invoke, cut from the built class of the same path (src/main/java); not compiled.
import yads.f62;
import yads.ue3;
import yads.ui4;
import yads.zl3;
    public InitializationCallback(zl3 delegate, int selector) {
        this.delegate = delegate;
        this.selector = selector;
    }
    /**
     * Both constructors store the delegate, but invoke always casts it to zl3 and casts status to
     * ui4. The selector is passed on unchanged.
     */
    @Override
    public void invoke(Object status) {
        f62.a((zl3)delegate, selector, (ui4) status);
    }
