// Stand-in for the user and password sent when binding to the storage server (outside code not available here).
package com.tivoli.sanmgmt.middleware.data;

public class UserSecurityContext {

    private final String user;
    private final String password;

    public UserSecurityContext(String user, String password) {
        this.user = user;
        this.password = password;
    }

    String user() {
        return user;
    }

    String password() {
        return password;
    }
}
