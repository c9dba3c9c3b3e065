package com.cyvitra.app.model;

/**
 * The login token the server gives for a WeChat code. The page keeps it and hands it back as
 * auth_token.
 */
public class UserAuthToken {
    private String auth_token;

    public String getAuth_token() {
        return auth_token;
    }
}
