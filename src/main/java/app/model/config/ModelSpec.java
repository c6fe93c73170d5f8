/*
 * Names an engine model and a rate; version is fixed at 1 and no method changes it.
 */
package app.model.config;

public class ModelSpec {

    private String name;

    private int rate;

    private int version = 1;

    /**
     * This form ignores its type argument, so both constructors give the same result.
     */
    @Deprecated
    public ModelSpec(String name, int type, int rate) {
        this.name = name;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public int getRate() {
        return rate;
    }

    public int getVersion() {
        return version;
    }

    public ModelSpec(String name, int rate) {
        this.name = name;
        this.rate = rate;
    }

}
