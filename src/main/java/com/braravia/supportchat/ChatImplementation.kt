/*
 * Chat backends; NONE is the default until a country lookup selects DRIFT.
 */
package com.braravia.supportchat

enum class ChatImplementation { NONE, DRIFT }
