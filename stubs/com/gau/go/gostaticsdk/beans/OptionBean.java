package com.gau.go.gostaticsdk.beans;

/**
 * Stand-in for the statistics SDK's upload option: a key and its value.
 */
public class OptionBean {
    private final int key;
    private final Object value;

    public OptionBean(int key, Object value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
