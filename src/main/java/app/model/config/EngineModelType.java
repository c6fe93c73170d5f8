/*
 * Speech engine model choices, each mapped to the code string that getCode returns, such as
 * "16k_0".
 */
package app.model.config;

public enum EngineModelType {

    EngineModelType8K(0, "8k_0"),
    EngineModelType16K(1, "16k_0"),
    EngineModelType16KEN(2, "16k_en");

    private String code;

    EngineModelType(int index, String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
