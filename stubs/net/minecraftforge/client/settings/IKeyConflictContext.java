// Stand-in for Forge's key conflict context (Java, so that Kotlin reads isActive() as a property).
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
