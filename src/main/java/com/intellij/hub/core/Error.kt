package com.intellij.hub.core

/**
 * The error model: a short error key, a numeric code, a message for people and optional details.
 */
interface Error {
    val error: String
    val code: Int
    val message: String
    val details: String?
}

data class ErrorImpl(override val error: String,
                     override val code: Int,
                     override val message: String,
                     override val details: String? = null) : Error
