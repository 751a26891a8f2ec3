/*
 * Declares only a nested enum of four states, visible within this package.
 */
package com.mivorio.dev738650.app838543;

public final class PlaybackStates {    
    enum State { Stopped, Preparing, Playing, Paused }
}
