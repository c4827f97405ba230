/*
 * Annotation kept at runtime that attaches a connection timeout value to a function.
 */
package com.pelvenia.color.paint.creationphoto.net

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UrlTimeOut(
    /**
     * 链接超时的时长
     */
    val timeOut: Int
)
