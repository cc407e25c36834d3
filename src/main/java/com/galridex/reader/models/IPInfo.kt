package com.galridex.reader.models

/** The reply of the IP-information service: the caller's public address. */
data class IPInfo(
    val ip: String? = null,
)
