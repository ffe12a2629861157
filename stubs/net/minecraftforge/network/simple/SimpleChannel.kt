// Stand-in for Forge's SimpleChannel: each message is encoded, decoded on the other side and handled there.
package net.minecraftforge.network.simple

import java.util.*
import java.util.function.*
import java.util.function.Function
import net.minecraft.client.*
import net.minecraft.network.*
import net.minecraft.resources.*
import net.minecraftforge.network.*

class SimpleChannel(val name: ResourceLocation) {
    private class Message<M>(val id: Int, val encoder: BiConsumer<M, FriendlyByteBuf>, val decoder: Function<FriendlyByteBuf, M>, val handler: BiConsumer<M, Supplier<NetworkEvent.Context>>, val direction: Optional<NetworkDirection>)

    private val byType = LinkedHashMap<Class<*>, Message<*>>()
    private val byId = HashMap<Int, Message<*>>()
    val messageTypes: Set<Class<*>> get() = byType.keys

    fun <M : Any> registerMessage(index: Int, type: Class<M>, encoder: BiConsumer<M, FriendlyByteBuf>, decoder: Function<FriendlyByteBuf, M>, handler: BiConsumer<M, Supplier<NetworkEvent.Context>>, direction: Optional<NetworkDirection>) {
        check(index !in byId) { "message id $index is taken" }
        Message(index, encoder, decoder, handler, direction).also { byType[type] = it; byId[index] = it }
    }

    fun sendToServer(message: Any) = deliver(message, NetworkDirection.PLAY_TO_SERVER)

    // The target is ignored, unlike Forge, which sends only to the players it names.
    fun send(target: PacketDistributor.PacketTarget, message: Any) = deliver(message, NetworkDirection.PLAY_TO_CLIENT)

    @Suppress("UNCHECKED_CAST")
    private fun deliver(message: Any, direction: NetworkDirection) {
        // Unlike Forge, nothing crosses a connection: the buffer is decoded here and the handler
        // runs at once on the calling thread.
        val sent = byType[message.javaClass] as? Message<Any> ?: error("${message.javaClass.simpleName} is not registered on $name")
        val buf = FriendlyByteBuf().writeByte(sent.id)
        sent.encoder.accept(message, buf)
        val received = byId[buf.readByte().toInt()] as Message<Any>
        if (received.direction.map { it != direction }.orElse(false)) return println("refused ${message.javaClass.simpleName}: wrong direction")
        val decoded = received.decoder.apply(buf)
        val sender = if (direction == NetworkDirection.PLAY_TO_SERVER) Minecraft.getInstance().singleplayerServer.player else null
        val context = NetworkEvent.Context(direction, sender)
        received.handler.accept(decoded, Supplier { context })
    }
}
