// Stand-in for OpenFeint's user record: the player's name.
package com.openfeint.api.resource;

public class User {
    public String name;

    public User(String name) {
        this.name = name;
    }
}
