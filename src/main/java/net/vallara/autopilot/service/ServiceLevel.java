package net.vallara.autopilot.service;

/**
 * Load order of the services a ServiceManager builds: LEVEL_S first, then A to E; LEVEL_LAZY
 * services are built on their first lookup.
 */
public enum ServiceLevel {
    LEVEL_S,
    LEVEL_A,
    LEVEL_B,
    LEVEL_C,
    LEVEL_D,
    LEVEL_E,
    LEVEL_LAZY
}
