/*
 * Settings passed to Drift setup; embedId is handed to Drift.setupDrift.
 */
package com.braravia.supportchat

data class DriftSetupConfig(val embedId: String)
