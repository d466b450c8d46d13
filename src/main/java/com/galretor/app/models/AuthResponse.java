/*
 * Login and register reply holding the session token and the signed-in User.
 */
package com.galretor.app.models;

public class AuthResponse {
    public String token;
    public User user;
}
