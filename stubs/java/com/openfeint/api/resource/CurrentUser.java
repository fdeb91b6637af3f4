// Stand-in for OpenFeint's signed-in user.
package com.openfeint.api.resource;

public class CurrentUser extends User {
    public CurrentUser(String name) {
        super(name);
    }
}
