// Stand-in for the Fabric SDK: base of the kits passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
    @Override public String toString() { return getClass().getSimpleName(); }
}
