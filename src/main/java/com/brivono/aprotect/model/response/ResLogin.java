package com.brivono.aprotect.model.response;

/**
 * The login's answer: the user as user/info gives it, with the session token.
 */
public class ResLogin extends ResUser {
}
