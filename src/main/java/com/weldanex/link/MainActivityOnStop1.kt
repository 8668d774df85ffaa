/*
 * Property reference bound to one MainActivity's newIntent. get reads the field, and set writes
 * the argument back after casting it to Intent?.
 */
package com.weldanex.link

import android.content.Intent

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class MainActivityOnStop1(receiver: MainActivity) :
  MutablePropertyReference0Impl(receiver, MainActivity::class.java, "newIntent",
      "getNewIntent()Landroid/content/Intent;", 0) {
    override fun get(): Any? = (this.receiver as MainActivity).newIntent
    
    override fun set(value: Any?) { (this.receiver as MainActivity).newIntent = value as Intent? }
    
}
