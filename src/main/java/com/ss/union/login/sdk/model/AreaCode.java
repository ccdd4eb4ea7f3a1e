package com.ss.union.login.sdk.model;

/**
 * A phone area (region name and its dialling code, such as "+86").
 */
public class AreaCode {
    public String name;
    public String code;

    public AreaCode(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
