package com.fenriro.sdk.core;

/**
 * The instruction set of the device's primary ABI.
 */
public enum DeviceAbi {
    ARM_V7,
    ARM_V8,
    X86,
    X86_64
}
