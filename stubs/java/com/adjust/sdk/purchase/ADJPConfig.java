/* Stand-in for the Adjust purchase SDK's ADJPConfig: keeps the settings it is given. */
package com.adjust.sdk.purchase;

public class ADJPConfig {
    private final String appToken;
    private final String environment;
    private ADJPLogLevel logLevel;

    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public ADJPLogLevel getLogLevel() {
        return logLevel;
    }
}
