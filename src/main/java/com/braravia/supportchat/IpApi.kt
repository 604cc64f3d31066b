/*
 * Retrofit interface whose one suspend call fetches IP info, including the country code.
 */
package com.braravia.supportchat

import retrofit2.http.GET

internal interface IpApi {

  @GET("json")
  suspend fun getIpInfo(): IpApiInfo
}
