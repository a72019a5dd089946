/*
 * Parses decimal text after trimming it, so " 42 " gives 42. Blank or non-numeric text throws
 * NumberFormatException.
 */
package com.bumptech.glide

object Numbers {
    fun parseInt(text: String): Int = text.trim().toInt()
}
