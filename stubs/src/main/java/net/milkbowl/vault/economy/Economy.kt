// Stand-in for Vault's Economy interface: nothing in the plug-in calls it, so it is empty.
package net.milkbowl.vault.economy

interface Economy
