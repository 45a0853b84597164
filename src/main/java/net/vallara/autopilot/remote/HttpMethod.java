package net.vallara.autopilot.remote;

public enum HttpMethod {
    GET,
    POST
}
