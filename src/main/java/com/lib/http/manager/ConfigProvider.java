/*
 * Subclasses supply the token, base URL and debug flag. The token-expiry check returns false and
 * its callback does nothing unless overridden.
 */
package com.lib.http.manager;

public abstract class ConfigProvider {
    public abstract String getUserToken();

    public abstract String getBaseUrl();

    public abstract boolean isDebug();

    public boolean isTokenExpired() {
        return false;
    }

    public void tokenExpired(String cause) {
    }
}
