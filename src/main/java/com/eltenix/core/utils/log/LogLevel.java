package com.eltenix.core.utils.log;

/** From quietest to most verbose; the engine passes the ordinal. */
public enum LogLevel {
    No,
    Error,
    Warning,
    Info,
    Debug
}
