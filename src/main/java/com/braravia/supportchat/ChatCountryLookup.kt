/*
 * Country list and IP lookup client used to choose the chat backend.
 */
package com.braravia.supportchat

import com.braravia.ab.banner.Constants
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Upper-case country codes; a matching looked-up code selects Drift when Drift was set up.
 */
internal val countryForDrift = listOf(
  "US",
  "DE",
  "ES",
  "IT",
  "FR",
  "GB",
  "BG",
  "PL",
  "UA",
  "RU",
)

internal val repositoryIpApi =
  Retrofit.Builder()
      .baseUrl(Constants.URL)
      .addConverterFactory(
        GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().create())
      )
      .addCallAdapterFactory(CoroutineCallAdapterFactory())
    .callFactory(OkHttpClient().newBuilder().build())
      .build()
      .create(IpApi::class.java)
