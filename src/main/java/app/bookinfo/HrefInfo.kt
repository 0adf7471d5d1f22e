/*
 * Pairs the chapter ids shown for the left and right page of one file.
 */
package app.bookinfo

data class HrefInfo(var leftPageChapterId: String, var rightPageChapterId: String)
