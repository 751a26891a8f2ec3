/*
 * Lists the ad placements that a screen can name when asking for a banner.
 */
package com.mivorio.dev738650.app838543;

/**
 * Stand-in for the ad network's configuration, which is not rebuilt here: the placements.
 */
public final class AdConfig {
    public enum Placement { CONTENT }
}
