/*
 * Base server addresses for each environment, selected by H.setEnv. The JvmName makes Java see
 * them as static members of HKt.
 */
@file:JvmName("HKt")

package com.torvinor.support.base

const val HTTP_CHINA_PRE = "https://preapi.example/"
const val HTTP_CHINA = "https://api-sdk.example/"
const val HTTP_CHINA_DEV = "https://devapi.example/"

const val HTTP_SANDBOX = "https://sandbox-sdk.example/"
const val HTTP_OS = "https://api-os.example/"
const val HTTP_OS_PRE = "https://preapi-os.example/"
const val HTTP_OS_DEV = "https://devapi-os.example/"

const val HTTP_TAKUMI_CHINA = "https://api.example/"
