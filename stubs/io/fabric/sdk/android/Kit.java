// Stand-in for Fabric's Kit (io.fabric, not served by the registry): the base of the SDK parts that
// Fabric.with() installs.
package io.fabric.sdk.android;

public abstract class Kit {
}
