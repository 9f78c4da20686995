package com.lanvebex.platform.restServices;

/** Stand-in for the host platform's base of REST services. */
public class RestService {
}
