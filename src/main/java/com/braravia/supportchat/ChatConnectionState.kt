/*
 * Snapshot of the selected chat backend and whether it is ready.
 */
package com.braravia.supportchat

data class ChatConnectionState(val implementation: ChatImplementation, val ready: Boolean)
