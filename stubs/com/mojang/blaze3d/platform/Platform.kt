// Stand-in for Minecraft 1.20.1's window and input constants; the window is a real, hidden GLFW window.
package com.mojang.blaze3d.platform

import org.lwjgl.glfw.*

object InputConstants {
    enum class Type { KEYSYM, SCANCODE, MOUSE }
}

class Window {
    val guiScaledWidth = 427
    val guiScaledHeight = 240
    val window: Long

    init {
        check(GLFW.glfwInit()) { "GLFW could not start: run under a display, such as xvfb-run -a" }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE)
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API)
        window = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0L, 0L)
        check(window != 0L) { "GLFW could not open a window" }
    }
}
