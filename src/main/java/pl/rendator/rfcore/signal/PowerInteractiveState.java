/*
 * Holds two labelled booleans, power-save mode and screen interactivity, both starting with a null
 * value. create() returns that empty state and of() fills both values. toString joins the two
 * labelled values' own string forms, power first.
 */
package pl.rendator.rfcore.signal;

import labeled.LabeledValue;

/**
 * Power save and interactive (screen) state.
 */
public class PowerInteractiveState {

    private final LabeledValue<Boolean> power = new LabeledValue<>("Power", null);
    private final LabeledValue<Boolean> interactive = new LabeledValue<>("Interactive", null);

    private PowerInteractiveState() {}

    /**
     * Takes the interactive flag first and the power-save flag second, the reverse of the order
     * used by the fields and toString.
     */
    public static PowerInteractiveState of(boolean interactive, boolean powerSaveOn) {
        PowerInteractiveState state = create();
        state.power.set(powerSaveOn);
        state.interactive.set(interactive);
        return state;
    }

    public static PowerInteractiveState create() {
        return new PowerInteractiveState();
    }

    public LabeledValue<Boolean> getInteractive() {
        return interactive;
    }

    public LabeledValue<Boolean> getPower() {
        return power;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(power);
        builder.append(interactive);
        return builder.toString();
    }
}
