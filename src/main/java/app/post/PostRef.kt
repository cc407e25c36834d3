/*
 * Holds a post identifier that no member of the class exposes.
 */
package app.post

class PostRef(private val postId: String)
