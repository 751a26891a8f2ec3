/*
 * Reports the JVM's maximum heap in whole megabytes, rounded down: 268435456 bytes give 256.
 */
package com.mivorio.dev738650.app838543;

public final class DeviceInfo {
    /**
     * The heap this app may use, in megabytes.
     */
    public static int getMemoryClass() {
        return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }
}
