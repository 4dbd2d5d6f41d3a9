// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.iot.data;

/** An event that happened at its time and carries no value. */
public class LmFire extends LmValue {
}
