// Stand-in for Forge's built-in key conflict contexts.
package net.minecraftforge.client.settings;

import net.minecraft.client.*;

/**
 * Only IN_GAME exists here, while Forge also has UNIVERSAL and GUI.
 */
public enum KeyConflictContext implements IKeyConflictContext {
    IN_GAME {
        @Override
        public boolean isActive() {
            return Minecraft.getInstance().getScreen() == null;
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            return this == other;
        }
    }
}
