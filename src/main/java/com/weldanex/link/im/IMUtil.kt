/*
 * Declares an empty class with no members or behavior.
 */
package com.weldanex.link.im

class IMUtil
