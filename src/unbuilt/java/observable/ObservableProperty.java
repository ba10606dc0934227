package observable;

import ib.g_2;

/**
 * Holds one value. Subclasses can veto writes in beforeChange and react to them in afterChange.
 */
public abstract class ObservableProperty {
    public ObservableProperty(final Object initialValue) {
        value = initialValue;
    }

    /**
     * The default accepts every change.
     */
    public boolean beforeChange(g_2 prop, Object oldValue, Object newValue) {
        return true;
    }

    public abstract void afterChange(g_2 prop, Object oldValue, Object newValue);

    public Object getValue(Object thisRef, g_2 prop) {
        return value;
    }
    public void setValue(Object thisRef, g_2 prop, Object value) {
        final Object oldValue = this.value;
        // On a veto, the value stays unchanged and afterChange is not called.
        if (!this.beforeChange(prop, oldValue, value)) {
            return;
        }
        // The value is stored before afterChange runs, so the callback sees the new value. Writing
        // an equal value still fires it.
        this.value = value;
        this.afterChange(prop, oldValue, value);
    }
    @Override
    public String toString() {
        return "ObservableProperty(value=" + this.value + ')';
    }
    private Object value;
}
