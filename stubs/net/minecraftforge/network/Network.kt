// Stand-in for Forge's networking: channels, directions, contexts, targets and screens opened from the server.
package net.minecraftforge.network

import java.util.function.*
import net.minecraft.client.*
import net.minecraft.network.*
import net.minecraft.resources.*
import net.minecraft.server.level.*
import net.minecraft.world.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.inventory.*
import net.minecraftforge.network.simple.*

enum class NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }

class NetworkEvent {
    class Context(val direction: NetworkDirection, val sender: ServerPlayer?) {
        var packetHandled = false
        /**
         * Runs the work at once on the caller's thread, while Forge hands it to the main game
         * thread.
         */
        fun enqueueWork(work: Runnable) = work.run()
    }
}

fun interface IContainerFactory<T : AbstractContainerMenu> {
    fun create(windowId: Int, inventory: Inventory, data: FriendlyByteBuf): T
}

object NetworkRegistry {
    fun newSimpleChannel(name: ResourceLocation, version: Supplier<String>, clientAccepts: Predicate<String>, serverAccepts: Predicate<String>): SimpleChannel {
        check(clientAccepts.test(version.get()) && serverAccepts.test(version.get())) { "channel $name refuses its own version" }
        return SimpleChannel(name)
    }
}

class PacketDistributor<T> private constructor(private val target: (Supplier<T>) -> PacketTarget) {
    fun with(supplier: Supplier<T>) = target(supplier)
    class PacketTarget(val player: ServerPlayer)
    companion object {
        @JvmField val PLAYER = PacketDistributor<ServerPlayer> { PacketTarget(it.get()) }
    }
}

object NetworkHooks {
    fun openScreen(player: ServerPlayer, provider: MenuProvider, extraData: Consumer<FriendlyByteBuf>) {
        player.doCloseContainer()
        val id = player.nextContainerCounter()
        val menu = provider.createMenu(id, player.inventory, player) ?: return
        val buf = FriendlyByteBuf()
        extraData.accept(buf)
        player.containerMenu = menu
        Minecraft.getInstance().openMenu(menu.getType(), id, provider.displayName, buf)
    }
}
