package com.renvaza;

/**
 * A message body: its type name and its bytes.
 */
public class Data {
    private final String dataType;
    private final byte[] data;

    public Data(String dataType, byte[] data) {
        this.dataType = dataType;
        this.data = data;
    }
}
