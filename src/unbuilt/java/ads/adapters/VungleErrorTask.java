package ads.adapters;

import actions.SettingsRowAction;

import com.vungle.ads.VungleError;

import descriptors.EnumTypeDescriptor;
import descriptors.GeneratedDescriptor;

import results.UnitResult;

import schema.Kinds;
import schema.TypeDescriptor;

import serial.ProductParser;

import text.Strings;

/**
 * Task with two unrelated uses, picked by the constructor. Kind 0 turns a Vungle init error into a
 * FailureCode for the VungleManager when its counter still matches the token. Kind 1 builds entry
 * descriptors for the elements of an enum descriptor and reuses token as the element count.
 */
public final class VungleErrorTask implements SettingsRowAction {
    public final int kind;
    public final Object target;
    public final Object error;
    public final int token;

    public VungleErrorTask(int token, String name, EnumTypeDescriptor descriptor) {
        this.kind = 1;
        this.token = token;
        this.target = name;
        this.error = descriptor;
    }

    public VungleErrorTask(VungleManager manager, int token, VungleError vungleError) {
        this.kind = 0;
        this.target = manager;
        this.token = token;
        this.error = vungleError;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                VungleManager manager = (VungleManager) this.target;
                VungleError vungleError = (VungleError) this.error;
                if (manager.counter == this.token) {
                    // When the counter no longer equals the token, the error is ignored.
                    manager.deliverResult(new FailureCode(Strings.withPrefix(vungleError.getCode(), "initialization_")));
                }
                return UnitResult.INSTANCE;
            default:
                String name = (String) this.target;
                GeneratedDescriptor descriptor = (EnumTypeDescriptor) this.error;
                int count = this.token;
                // Each name joins the enum name and the element name with a dot: "Mode" and "ON"
                // give "Mode.ON". elementNames must hold at least count entries, and each
                // descriptor gets Kinds.ENTRY and no children.
                TypeDescriptor[] elements = new TypeDescriptor[count];
                for (int index = 0; index < count; index++) {
                    elements[index] = ProductParser.buildDescriptor(name + '.' + descriptor.elementNames[index], Kinds.ENTRY, new TypeDescriptor[0]);
                }
                return elements;
        }
    }
}
