/*
 * Holds a crash report's device details as an immutable value: the constructor sets each final
 * field once, and since every field is an object type, any of them can be null.
 */
package app.model2;

/** The device part of a crash report: architecture, model, cores, memory, disk, state, make. */
public final class Device {
    public final Integer arch;
    public final String model;
    public final Integer cores;
    public final Long ram;
    public final Long diskSpace;
    public final Boolean simulator;
    public final Integer state;
    public final String manufacturer;
    public final String modelClass;

    /**
     * Stores each argument into the field of the same name without checks; ram and diskSpace are
     * adjacent Long parameters, so passing them swapped still compiles.
     */
    public Device(Integer arch, String model, Integer cores, Long ram, Long diskSpace, Boolean simulator,
               Integer state, String manufacturer, String modelClass) {
        this.arch = arch;
        this.model = model;
        this.cores = cores;
        this.ram = ram;
        this.diskSpace = diskSpace;
        this.simulator = simulator;
        this.state = state;
        this.manufacturer = manufacturer;
        this.modelClass = modelClass;
    }
}
