/*
 * Command carries one disable flag, set through the public constructor or through Builder, whose
 * build passes the flag it holds to that constructor.
 */
package com.lightstep.tracer.grpc;

public final class Command {
    private boolean disable;

    public Command(boolean disable) {
        this.disable = disable;
    }

    private Command() {
        disable = false;
    }

    public boolean getDisable() {
        return disable;
    }

    /**
     * disable_ defaults to false, which matches the private constructor.
     */
    public static final class Builder {

        private boolean disable_;

        public Builder setDisable(boolean value) {
            disable_ = value;
            return this;
        }

        /**
         * Each call returns a new Command with the flag as it stands then, so one builder can
         * produce several commands.
         */
        public Command build() {
            return new Command(disable_);
        }
    }
}
