package com.braravia.supportchat

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import drift.Drift
import drift.activities.ConversationListActivity

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Class to access chat of app
 *
 * 1) You must call [onApplicationCreate] inside the [Application.onCreate] method to initialize the chat
 *
 *  2) You need to set put inside your LoginActivity [startForUser] to broadcast that user is logged in
 *
 *  3) Onlogout needs to use [stop] so that ready state is false again
 */
object ChatSupport {

  private var driftIsSetup = false

  private var chatImplementation: ChatImplementation = ChatImplementation.NONE
    set(value) {
      field = value
      // postValue is used because this setter runs on the IO dispatcher, not the main thread.
      state.postValue(
        ChatConnectionState(
          implementation = value,
          ready = ready
        )
      )
    }
  private var ready = false

  val state = MutableLiveData(ChatConnectionState(chatImplementation, ready))

  internal fun setReady(value: Boolean) {
    ready = value
    // Carries the current implementation so observers never see ready alone change it.
    state.postValue(ChatConnectionState(implementation  = chatImplementation, ready = value))
  }

  /**
   * Call this from the [Application.onCreate] method in your application class
   */
  fun onApplicationCreate(
    application: Application,
    driftSetupConfig: DriftSetupConfig? = null
  ) {
    // setup different chat versions
    driftSetupConfig?.let {
      Drift.setupDrift(application, driftSetupConfig.embedId)
      // Without this flag, DRIFT is never chosen even for a listed country.
      driftIsSetup = true
    }

    // Network lookup runs off the main thread; state stays NONE until it finishes.
    GlobalScope.launch(Dispatchers.IO) {
      updateCorrectChatImplementation(application)
    }
  }

  suspend fun updateCorrectChatImplementation(applicationContext: Context) {
    // Runs at most once successfully: any chosen implementation other than NONE is kept for the
    // process.
    if (state.value?.implementation != ChatImplementation.NONE) return

    val implementation = when (
      val countryCode = getCountryCode(applicationContext)?.toUpperCase(Locale.ROOT)
    ) {
      null -> ChatImplementation.NONE
      in countryForDrift -> ChatImplementation.DRIFT.takeIf { driftIsSetup }
          ?: ChatImplementation.NONE

      else -> ChatImplementation.NONE
    }

    // Setter posts a new state; state.value only updates later on the main thread.
    chatImplementation = implementation
  }

  private suspend fun getCountryCode(applicationContext: Context): String? {
    val preferences =
        applicationContext.getSharedPreferences("chat-support", Context.MODE_PRIVATE)
    // A failed or empty lookup falls back to the last cached country code, so offline starts keep
    // the previous choice.
    val countryCode = runCatching { repositoryIpApi.getIpInfo() }
        .getOrNull()
        ?.countryCode
        ?.also { cc ->
          preferences.edit().putString("country-code", cc).apply()
        }
        ?: preferences.getString("country-code", null)
    return countryCode
  }


  /**
   * Call this after logged in, oauth, etc
   *
   * You might want to provide [email] or [name]
   */
  fun startForUser(
    userId: String,
    email: String? = null,
    name: String? = null,
  ) {
    when (chatImplementation) {
      ChatImplementation.DRIFT -> Drift
          .registerUser(userId, email) { setReady(it) }
      // With NONE, ready is never set, so openConversationPage keeps throwing.
      ChatImplementation.NONE -> Unit
    }
  }

  /**
   * Call this when the chat should be stopped
   */
  fun stop() {
    when (chatImplementation) {
      ChatImplementation.DRIFT -> Drift.logout()
      ChatImplementation.NONE -> Unit
    }

    setReady(false)
  }

  /**
   * Call this to open up the start chat
   */
  fun openConversationPage(context: Context) {
    // Throws rather than silently ignoring so callers must observe state first.
    if (ready.not()) throw Throwable("Chat implementation $chatImplementation is not ready for use.")
    when (chatImplementation) {
      ChatImplementation.DRIFT -> ConversationListActivity.showFromContext(context)
      ChatImplementation.NONE -> Unit
    }
  }
}
