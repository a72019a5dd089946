package com.bumptech.glide

object c_2 {
    fun K0(text: String): Int = text.trim().toInt()
}
