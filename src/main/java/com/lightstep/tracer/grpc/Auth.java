/*
 * Holds the access token sent with a report, either directly through the public constructor or
 * through a chained Builder.
 */
package com.lightstep.tracer.grpc;

public final class Auth {
    private String accessToken;

    /**
     * The package-private default gives an empty token. By contrast, a Builder used without
     * setAccessToken yields a null token.
     */
    Auth() {
        accessToken = "";
    }

    public Auth(String accessToken) {
        this.accessToken = accessToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String accessToken_;

        /**
         * Passes the current token by reference; the builder can be reused afterwards.
         */
        public Auth build() {
            return new Auth(accessToken_);
        }

        public String getAccessToken() {
            return accessToken_;
        }

        public Builder setAccessToken(String accessToken) {
            accessToken_ = accessToken;
            return this;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }
}
