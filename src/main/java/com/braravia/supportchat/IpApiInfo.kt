package com.braravia.supportchat

import com.google.gson.annotations.Expose

/**
 * Reply of the ip-api lookup; only fields marked [Expose] are read (see repositoryIpApi).
 */
internal data class IpApiInfo(@Expose val countryCode: String?)
