/*
 * Carries the commands, errors and two timestamps returned for a report, with getters that report
 * missing data as zero or absent.
 */
package com.lightstep.tracer.grpc;

import java.util.List;

public class ReportResponse {
    public List<Command> commands;
    public List<String> errors;
    public long receiveTimestamp;
    public long transmitTimestamp;

    public ReportResponse(List<Command> commands, List<String> errors, long receiveTimestamp, long transmitTimestamp) {
        this.commands = commands;
        this.errors = errors;
        this.receiveTimestamp = receiveTimestamp;
        this.transmitTimestamp = transmitTimestamp;
    }

    /**
     * Leaves the lists null and the timestamps 0, so both has-checks return false.
     */
    public ReportResponse() {
    }

    public int getCommandsCount() {
        // A null list counts as zero commands instead of throwing.
        return null == commands ? 0 : commands.size();
    }

    /**
     * May return null; only getCommandsCount guards against it.
     */
    public List<Command> getCommandsList() {
        return commands;
    }

    public List<String> getErrorsList() {
        return errors;
    }

    public long getReceiveTimestamp() {
        return receiveTimestamp;
    }

    public long getTransmitTimestamp() {
        return transmitTimestamp;
    }

    public boolean hasReceiveTimestamp() {
        // Only positive values count as present, so 0 and negative timestamps both read as absent.
        return receiveTimestamp > 0;
    }

    public boolean hasTransmitTimestamp() {
        return transmitTimestamp > 0;
    }

    /**
     * Plain chained setters; build() passes the lists by reference without copying.
     */
    public static class Builder {

        private List<Command> commands;
        private List<String> errors;
        private long receiveTimestamp;
        private long transmitTimestamp;

        public ReportResponse build() {
            return new ReportResponse(commands, errors, receiveTimestamp, transmitTimestamp);
        }

        public Builder setCommands(List<Command> commands) {
            this.commands = commands;
            return this;
        }

        public Builder setErrors(List<String> errors) {
            this.errors = errors;
            return this;
        }

        public Builder setReceiveTimestamp(long value) {
            receiveTimestamp = value;
            return this;
        }

        public Builder setTransmitTimestamp(long value) {
            transmitTimestamp = value;
            return this;
        }
    }
}
