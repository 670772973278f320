/*
 * Pairs a credited actor's name with a role string; Credits keeps these.
 */
package com.miratix.xmltv;

public class Actor {
    public String name;
    public String role;
    
    public Actor(String name, String role) {
        this.name = name;
        this.role = role;
    }
}
