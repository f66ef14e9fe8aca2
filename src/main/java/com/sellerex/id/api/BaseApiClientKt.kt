package com.sellerex.id.api

import android.os.Build

import com.sellerex.id.IdConfiguration
import com.sellerex.id.SupercellId

import java.util.Locale

/** language and country of the locale, joined with `-` */
val Locale.acceptLanguage: String
    get() = listOfNotNull(language, country).filter { it.isNotEmpty() }.joinToString("-")

/** user agent string describing the SDK, OS, app and device */
val IdConfiguration.userAgent: String
    get() = "scid/${SupercellId.versionString} (Android ${Build.VERSION.RELEASE}; ${app.app}; ${Build.MODEL})"

@JvmName("acceptLanguageOf") fun getAcceptLanguage(locale: Locale) = locale.acceptLanguage
@JvmName("userAgentOf") fun getUserAgent(configuration: IdConfiguration) = configuration.userAgent
