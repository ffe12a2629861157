// Stand-in for Minecraft 1.20.1's screens and the menu screen registry.
package net.minecraft.client.gui.screens

import net.minecraft.client.*
import net.minecraft.client.gui.*
import net.minecraft.network.chat.*
import net.minecraft.world.entity.player.*
import net.minecraft.world.inventory.*

open class Screen(val title: Component) {
    var width = 0
    var height = 0
    protected val minecraft get() = Minecraft.getInstance()
    protected val font get() = minecraft.font
    fun init(width: Int, height: Int) { this.width = width; this.height = height; init() }
    protected open fun init() {}
    open fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {}
    open fun mouseClicked(mouseX: Double, mouseY: Double, button: Int) = false
    open fun onClose() = minecraft.setScreen(null)
}

object MenuScreens {
    fun interface ScreenConstructor<T : AbstractContainerMenu, U : Screen> {
        fun create(menu: T, inventory: Inventory, title: Component): U
    }

    private val constructors = HashMap<MenuType<*>, ScreenConstructor<*, *>>()

    fun <M : AbstractContainerMenu, U : Screen> register(type: MenuType<out M>, constructor: ScreenConstructor<M, U>) { constructors[type] = constructor }

    /**
     * An unregistered type gives null here; the real registry logs a warning and opens nothing,
     * and it creates the menu and sets the screen itself.
     */
    @Suppress("UNCHECKED_CAST")
    fun create(type: MenuType<*>, menu: AbstractContainerMenu, inventory: Inventory, title: Component) =
        (constructors[type] as? ScreenConstructor<AbstractContainerMenu, *>)?.create(menu, inventory, title)
}
