/*
 * Holds one value and lets subclasses veto or react to writes: setValue asks beforeChange, which
 * allows every change unless overridden, and only when it returns true stores the new value and
 * then calls afterChange with the old and new values.
 */
package observable;

import kotlin.reflect.KProperty;

public abstract class ObservableProperty {
    public ObservableProperty(final Object initialValue) {
        value = initialValue;
    }

    public boolean beforeChange(KProperty prop, Object oldValue, Object newValue) {
        return true;
    }

    public abstract void afterChange(KProperty prop, Object oldValue, Object newValue);

    public Object getValue(Object thisRef, KProperty prop) {
        return value;
    }
    public void setValue(Object thisRef, KProperty prop, Object value) {
        final Object oldValue = this.value;
        // On a veto the stored value stays as it was and afterChange is skipped.
        if (!this.beforeChange(prop, oldValue, value)) {
            return;
        }
        this.value = value;
        this.afterChange(prop, oldValue, value);
    }
    @Override
    public String toString() {
        return "ObservableProperty(value=" + this.value + ')';
    }
    private Object value;
}
