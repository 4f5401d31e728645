/*
 * Holds a single formatted_address string; the snake_case name carries into its getter and setter.
 */
package com.brivono.aprotect.model.response;

public class ResRegeocode {
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
