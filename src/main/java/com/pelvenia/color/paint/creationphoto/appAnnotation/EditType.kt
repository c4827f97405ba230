package com.pelvenia.color.paint.creationphoto.appAnnotation

/**
 * 编辑类型注解
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class EditType()
