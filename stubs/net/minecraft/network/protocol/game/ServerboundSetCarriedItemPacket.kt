// Stand-in for Minecraft 1.20.1's packet that tells the server which hotbar slot is held.
package net.minecraft.network.protocol.game

class ServerboundSetCarriedItemPacket(val slot: Int)
