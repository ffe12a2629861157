// Stand-in for Forge's client item extensions: the mod supplies none of its members.
package net.minecraftforge.client.extensions.common

interface IClientItemExtensions
